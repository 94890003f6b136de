package cn.fenbedex.talkmoment.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the items of a raw message text: an item {type, data}, an array of items, or an object
 * with "items". Any other text is one text item.
 */
public class ChatFilter {

    public static ArrayList<ChatMessage2> parseMessages(String raw) {
        ArrayList<ChatMessage2> list = new ArrayList<>();
        if (raw == null) {
            return list;
        }
        try {
            Object value = new org.json.JSONTokener(raw).nextValue();
            JSONArray items = null;
            if (value instanceof JSONArray) {
                items = (JSONArray) value;
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                if (object.has("items")) {
                    items = object.optJSONArray("items");
                } else if (object.has("type")) {
                    items = new JSONArray().put(object);
                }
            }
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    Object data = item.opt("data");
                    list.add(new ChatMessage2(item.optString("type", "text"), data == null ? "" : data.toString()));
                }
            }
            if (items != null) {
                return list;
            }
        } catch (JSONException ignored) {
        }
        list.add(new ChatMessage2("text", raw));
        return list;
    }

    /**
     * True for text that is not to be kept: empty or blank.
     */
    public static boolean matches(String text) {
        return text == null || text.trim().isEmpty();
    }
}
