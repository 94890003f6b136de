package cn.fenbedex.talkmoment.chat.list;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the tracking events of the cards: {action, title}.
 */
public class ActionEvents {

    public static JSONObject make(String action, String title) {
        JSONObject event = new JSONObject();
        try {
            event.put("action", action);
            event.put("title", title == null ? "" : title);
        } catch (JSONException ignored) {
        }
        return event;
    }
}
