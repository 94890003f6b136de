package cn.fenbedex.talkmoment.chat.list;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppUser;

import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * Operations on one post: report it, keep it as a favourite or drop it.
 */
public class FeedOperationManager {
    private static final String REPORT_URL = "http://api.service.example/group/lego/report?uid=";
    private static final String FAVORITE_URL = "http://api.service.example/group/lego/favorite?uid=";
    private static final String UNFAVORITE_URL = "http://api.service.example/group/lego/unfavorite?uid=";
    private static FeedOperationManager instance;

    public interface ReportCallback {
        void onReported();
    }

    public static FeedOperationManager getInstance() {
        if (instance == null) {
            instance = new FeedOperationManager();
        }
        return instance;
    }

    public void report(Long legoId, final ReportCallback callback) {
        HttpHelper.get(REPORT_URL + AppUser.getUserId() + "&lego_id=" + legoId, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String result) {
                JSONObject object = JsonUtils.parseObject(result);
                if (e == null && object != null && object.optInt("err_no") == 0) {
                    callback.onReported();
                }
            }
        });
    }

    /**
     * Drops the favourite when favorite is true, else adds it. The callback gets the answer, or
     * null on failure.
     */
    public void toggleFavorite(Long legoId, boolean favorite, final ResultCallback callback) {
        String url = (favorite ? UNFAVORITE_URL : FAVORITE_URL) + AppUser.getUserId() + "&lego_id=" + legoId;
        HttpHelper.get(url, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String result) {
                JSONObject object = JsonUtils.parseObject(result);
                callback.onResult(e == null && object != null && object.optInt("err_no") == 0 ? object : null);
            }
        });
    }
}
