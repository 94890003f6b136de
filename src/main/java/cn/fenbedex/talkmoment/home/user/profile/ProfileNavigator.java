package cn.fenbedex.talkmoment.home.user.profile;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.UserManager;

/**
 * Opens user profiles and answers friend requests.
 */
public class ProfileNavigator {

    public static void openProfile(Context context, int uid) {
        AppContext.getInstance().showPage(new ProfileView(context, uid));
    }

    /** Accepts the friend request of a user; delivers null on success, else the error message. */
    public static void acceptFriendApply(long targetUid, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("target_uid", targetUid);
        } catch (JSONException ignored) {
        }
        HttpHelper.post2("http://api.service.example/user/friend/apply/accept", json.toString(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                callback.onResult(e != null ? "网络错误，请稍后重试" : JsonUtils.getErrorMessage(JsonUtils.parseObject(response)));
            }
        });
    }
}
