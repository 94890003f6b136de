package cn.fenbedex.talkmoment.card_feature.chatbean;

import org.json.JSONObject;

/**
 * One change of the user's 聊豆 balance: {id, delta, reason, created_at}.
 */
public class ChargeRecord {
    public final String id;
    public final int delta;
    public final String reason;
    public final long createdAt;

    public ChargeRecord(JSONObject json) {
        id = json.optString("id");
        delta = json.optInt("delta");
        reason = json.optString("reason");
        createdAt = json.optLong("created_at");
    }
}
