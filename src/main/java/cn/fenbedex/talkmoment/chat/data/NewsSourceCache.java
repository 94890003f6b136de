package cn.fenbedex.talkmoment.chat.data;

import java.util.HashMap;

/**
 * The icons of news sources, by source name, as the server gave them.
 */
public class NewsSourceCache {

    private static NewsSourceCache instance;
    private final HashMap<String, String> icons = new HashMap<>();

    public static synchronized NewsSourceCache getInstance() {
        if (instance == null) {
            instance = new NewsSourceCache();
        }
        return instance;
    }

    public synchronized void put(String name, String avatar) {
        icons.put(name, avatar);
    }

    public synchronized String get(String name) {
        return icons.get(name);
    }
}
