package cn.fenbedex.talkmoment.framework.share;

import java.util.HashMap;

/**
 * The texts shared in this session, by link.
 */
public class ShareCache {

    private static final HashMap<String, String> texts = new HashMap<>();

    static void put(String url, String text) {
        texts.put(url, text);
    }

    public static void clear() {
        texts.clear();
    }
}
