package unnamed;

import org.json.JSONObject;

/**
 * The avatar and nickname of a message sender, loaded by AvatarLoader.
 */
public class AvatarInfo {
    private final String avatar;
    private final String nickname;

    public AvatarInfo(JSONObject user) {
        avatar = user.optString("avatar");
        nickname = user.optString("name");
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}
