package cn.fenbedex.talkmoment.chat.data;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.chat.ChatMessage2;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;

/**
 * The data of one message item with the post it belongs to; getDataModel() reads the model for the
 * item's type.
 */
public class ChatDataWrapper {
    public long legoId;
    public String id;
    public long cursor;
    public Object imageModel;
    private final String type;
    private final String data;

    public ChatDataWrapper(ChatMessage2 message) {
        this.type = message.type;
        this.data = message.data;
        this.legoId = message.legoId;
    }

    public Object getDataModel() {
        Object model = parseModel(type, data);
        if (model instanceof FireworksImgModel) {
            imageModel = model;
        }
        return model;
    }

    /**
     * Model of an item's data: link → AudioData, image → FireworksImgModel, video →
     * FireworksWebViewModel; other types give the JSON object.
     */
    public static Object parseModel(String type, String data) {
        JSONObject object;
        try {
            object = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            return data;
        }
        if ("web_url".equals(type) || "link".equals(type) || "news".equals(type)) {
            return AudioData.parse(object);
        } else if ("image".equals(type) || "multi_image".equals(type)) {
            return new FireworksImgModel(data);
        } else if ("video".equals(type)) {
            return JsonMapper.fromJson(FireworksWebViewModel.class, object);
        }
        return object;
    }
}
