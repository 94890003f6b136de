package unnamed;

/**
 * Where the chat bar puts its parts: the input above the channel selector at the bottom of the
 * chat (bottom mode), or the input under a tip row (top mode).
 */
public class ChatLayoutConfig {

    public static final int LAYOUT_MODE_BOTTOM = 0;
    public static final int LAYOUT_MODE_TOP = 1;

    private static final ChatLayoutConfig instance = new ChatLayoutConfig();

    private int layoutMode = LAYOUT_MODE_BOTTOM;
    private boolean fillWidth;

    public static ChatLayoutConfig getInstance() {
        return instance;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public boolean shouldFillWidth() {
        return fillWidth;
    }
}
