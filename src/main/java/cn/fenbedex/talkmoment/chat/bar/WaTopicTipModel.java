package cn.fenbedex.talkmoment.chat.bar;

/**
 * A suggested topic: the text shown, the text sent when picked, its id and its root topic.
 */
public class WaTopicTipModel {

    private final String display;
    private final String text;
    private final int id;
    private String rootTopic;

    public WaTopicTipModel(String display, String text) {
        this(display, text, 0);
    }

    public WaTopicTipModel(String display, String text, int id) {
        this.display = display;
        this.text = text;
        this.id = id;
    }

    public String getDisplay() {
        return display == null || display.isEmpty() ? text : display;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    public String getRootTopic() {
        return rootTopic;
    }

    public void setRootTopic(String rootTopic) {
        this.rootTopic = rootTopic;
    }
}
