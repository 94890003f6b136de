package cn.fenbedex.corelib.core.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a request body for transport: Base64 (no line breaks) of its UTF-8 bytes.
 */
public class BodyEncoder {

    public static String encode(String body) {
        return Base64.encodeToString(body.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
