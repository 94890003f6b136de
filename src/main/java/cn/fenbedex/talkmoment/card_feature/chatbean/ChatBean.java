package cn.fenbedex.talkmoment.card_feature.chatbean;

import org.json.JSONObject;

/**
 * A 聊豆 record as ChargeService.Listener receives it.
 */
public class ChatBean extends ChargeRecord {

    public ChatBean(JSONObject json) {
        super(json);
    }
}
