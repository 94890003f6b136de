package cn.fenbedex.talkmoment.chat.list;

/**
 * The colour of a topic tag, picked by the topic's root topic: the same root always gives the same
 * colour of the palette; no root gives grey.
 */
public class TagColorHelper {
    private static final int[] COLORS = {0xffff8a65, 0xff4fc3f7, 0xff81c784, 0xffba68c8, 0xffffb74d, 0xff4db6ac};
    private static final int DEFAULT_COLOR = 0xff9e9e9e;
    private static TagColorHelper instance;

    public static TagColorHelper getInstance() {
        if (instance == null) {
            instance = new TagColorHelper();
        }
        return instance;
    }

    public int getColor(String rootTopic) {
        if (rootTopic == null || rootTopic.isEmpty()) {
            return DEFAULT_COLOR;
        }
        return COLORS[(rootTopic.hashCode() & 0x7fffffff) % COLORS.length];
    }
}
