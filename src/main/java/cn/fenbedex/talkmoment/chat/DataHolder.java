package cn.fenbedex.talkmoment.chat;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;

/**
 * One content item of a post, {type, data}: getData() is the item's data as JSON text,
 * getDataModel() the model read from it for the item's type.
 */
public class DataHolder {
    private final String type;
    private final String data;
    private String summary;
    private Object dataModel;

    public DataHolder(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public static DataHolder parse(JSONObject item) {
        Object data = item.opt("data");
        return new DataHolder(item.optString("type", "text"), data == null ? "" : data.toString());
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    /**
     * A text that replaces the item's own text when set; null keeps it.
     */
    public String getSummary() {
        return summary;
    }

    public Object getDataModel() {
        if (dataModel == null) {
            dataModel = ChatDataWrapper.parseModel(type, data);
        }
        return dataModel;
    }
}
