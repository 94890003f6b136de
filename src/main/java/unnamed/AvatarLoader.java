package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Loads the avatar and nickname of a sender (its uid) from user/get.
 */
public class AvatarLoader {
    private String key;

    public static AvatarLoader with(Context context) {
        return new AvatarLoader();
    }

    public AvatarLoader load(String key) {
        this.key = key;
        return this;
    }

    public void setCallback(final AvatarCallback.Listener listener) {
        final String requestKey = key;
        int uid;
        try {
            uid = Integer.parseInt(requestKey);
        } catch (RuntimeException e) {
            return;
        }
        listener.onStart();
        UserManager.getInstance().fetchUser(uid, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                JSONObject json = e == null ? JsonUtils.parseObject(response) : null;
                JSONObject user = json == null ? null : json.optJSONObject("result");
                if (user != null && requestKey.equals(listener.getKey())) {
                    listener.onLoaded(requestKey, new AvatarInfo(user));
                }
            }
        });
    }
}
