package cn.fenbedex.talkmoment;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.chat.ChatMessage;

/**
 * Supplies the body of a session request: built from the session for the first query, from null
 * for later pages.
 */
public interface SessionCallback {
    JSONObject buildParams(ChatMessage session) throws JSONException;
}
