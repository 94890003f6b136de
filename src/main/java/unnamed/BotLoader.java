package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads a user's card by a key ending in the uid ("userbot_<uid>"), from memory unless direct is
 * set, else from user/get.
 */
public class BotLoader {
    private static final Map<String, BotResult> cache = new HashMap<>();

    public interface Callback {
        void onLoaded(String tag, BotResult bot);

        String getOwnerTag();

        void onFailed();
    }

    private String key;
    private boolean direct;

    public static BotLoader with(Context context) {
        return new BotLoader();
    }

    public BotLoader key(String key) {
        this.key = key;
        return this;
    }

    public BotLoader direct(boolean direct) {
        this.direct = direct;
        return this;
    }

    public void load(final Callback callback) {
        final String requestKey = key;
        BotResult cached = cache.get(requestKey);
        if (cached != null && !direct) {
            callback.onLoaded(requestKey, cached);
            return;
        }
        int uid;
        try {
            uid = Integer.parseInt(requestKey.substring(requestKey.lastIndexOf('_') + 1));
        } catch (RuntimeException e) {
            callback.onFailed();
            return;
        }
        UserManager.getInstance().fetchUser(uid, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                JSONObject json = e == null ? JsonUtils.parseObject(response) : null;
                JSONObject user = json == null || json.optInt("err_no", -1) != 0 ? null : json.optJSONObject("result");
                if (user == null) {
                    callback.onFailed();
                    return;
                }
                BotResult result = new BotResult(user);
                cache.put(requestKey, result);
                callback.onLoaded(requestKey, result);
            }
        });
    }
}
