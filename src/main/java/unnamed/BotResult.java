package unnamed;

import org.json.JSONObject;

/**
 * A user's public card (name, avatar, level) as loaded by BotLoader from user/get.
 */
public class BotResult {
    private final int uid;
    private final String nickname;
    private final String avatar;
    private final String extra;
    private final int level;

    public BotResult(JSONObject user) {
        uid = user.optInt("uid");
        nickname = user.optString("name");
        avatar = user.optString("avatar");
        extra = user.optString("desc");
        level = user.optInt("level", 1);
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExtra() {
        return extra;
    }

    public int getLevel() {
        return level;
    }
}
