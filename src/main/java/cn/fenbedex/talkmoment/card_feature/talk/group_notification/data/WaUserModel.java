package cn.fenbedex.talkmoment.card_feature.talk.group_notification.data;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.framework.yang.json.JsonKey;
import cn.fenbedex.talkmoment.framework.yang.json.WaJSONModel;

/**
 * A user as a post or notification names it: uid, name and avatar.
 */
public class WaUserModel extends WaJSONModel {

    @JsonKey(key = "uid")
    public int mUid;

    @JsonKey(key = "name")
    public String mName;

    @JsonKey(key = "avatar")
    public String mAvatar;

    public static WaUserModel parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        WaUserModel model = new WaUserModel();
        model.mUid = object.optInt("uid");
        model.mName = object.optString("name", null);
        model.mAvatar = object.optString("avatar");
        return model;
    }
}
