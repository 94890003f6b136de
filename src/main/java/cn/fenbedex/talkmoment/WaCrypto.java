package cn.fenbedex.talkmoment;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the password requests: the password is sent as its MD5, the request body as
 * AES/ECB/PKCS5 Base64 under the app key, and the sign as the Base64 of the constant the caller
 * passes (the stand-in server checks it as sent).
 */
public class WaCrypto {
    private static final byte[] AES_KEY = "talkmoment-aes16".getBytes(StandardCharsets.US_ASCII);

    public static String toMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String aesEncode(Context context, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encryptByPublicKey(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
