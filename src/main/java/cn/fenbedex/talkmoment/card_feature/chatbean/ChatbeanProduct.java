package cn.fenbedex.talkmoment.card_feature.chatbean;

import org.json.JSONObject;

/**
 * A package of 聊豆 on sale: {id, name, amount (beans), price (yuan)}.
 */
public class ChatbeanProduct {
    public final String id;
    public final String name;
    public final int amount;
    public final double price;

    public ChatbeanProduct(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        amount = json.optInt("amount");
        price = json.optDouble("price", 0);
    }
}
