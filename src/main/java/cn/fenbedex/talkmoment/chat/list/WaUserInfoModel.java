package cn.fenbedex.talkmoment.chat.list;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UserInfo;

/**
 * A user as the server sends it: {uid, name, avatar, gender, level, is_ai}.
 */
public class WaUserInfoModel {
    private int userId;
    private String nickName;
    private String avatar;
    private int gender;
    private int level;
    private boolean ai;

    public WaUserInfoModel(JSONObject object) throws JSONException {
        if (object == null) {
            throw new JSONException("no user");
        }
        userId = object.optInt("uid", object.optInt("id"));
        nickName = object.optString("name", object.optString("nick_name"));
        avatar = object.optString("avatar");
        gender = object.optInt("gender");
        level = object.optInt("level");
        ai = object.optBoolean("is_ai");
    }

    /** The signed-in user as UserManager keeps it. */
    public WaUserInfoModel(UserInfo user) {
        userId = user.getUid();
        nickName = user.getUserIdentifier();
        avatar = user.getAvatar();
    }

    public int getUserId() {
        return userId;
    }

    public int getUid() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public boolean isNotAi() {
        return !ai;
    }
}
