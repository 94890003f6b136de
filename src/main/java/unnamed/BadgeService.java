package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.DataCallback;

/**
 * The user's badges ({id, name, descr, property, granted, granted_at, percent}) and the progress of
 * the invite badge.
 */
public class BadgeService {
    private static final String BASE = "http://api.service.example";
    private static BadgeService instance;

    public static BadgeService getInstance() {
        if (instance == null) {
            instance = new BadgeService();
        }
        return instance;
    }

    private static JSONObject result(Exception e, String body) {
        JSONObject json = e == null ? JsonUtils.parseObject(body) : null;
        return json == null || JsonUtils.getErrorMessage(json) != null ? null : json.optJSONObject("result");
    }

    /** Delivers the badges in server order; an empty list with the error on failure. */
    public void fetchBadges(int uid, final DataCallback<ArrayList<JSONObject>> callback) {
        HttpHelper.get(BASE + "/badge/user/list?uid=" + uid, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject result = result(e, body);
                JSONArray list = result == null ? null : result.optJSONArray("list");
                ArrayList<JSONObject> badges = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    badges.add(list.optJSONObject(i));
                }
                callback.onResult(list == null ? new Exception("badges not loaded") : null, badges);
            }
        });
    }

    /** Delivers the number of invited friends, 0 on failure. */
    public void fetchInviteProgress(int uid, final DataCallback<Integer> callback) {
        HttpHelper.get(BASE + "/badge/user/invite/progress?uid=" + uid, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject result = result(e, body);
                callback.onResult(result == null ? new Exception("progress not loaded") : null,
                        result == null ? 0 : result.optInt("percent"));
            }
        });
    }
}
