/*
 * Holds banner, robot and share-to-mini settings read from one fixed config URL. The constructor
 * sets defaults and then loads through requestWithCache, while fetch issues a plain request; both
 * pass the body to parseConfig, which overwrites the fields when it succeeds.
 */
package unnamed;

import cn.fenbedex.talkmoment.framework.yang.http.CachedHttpRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerConfig {
    private JSONArray banners;
    private boolean robot;
    private boolean shareToMini;

    /**
     * Defaults are set before loadCache so they stay in place when no body parses.
     */
    public BannerConfig() {
        robot = false;
        shareToMini = true;
        banners = new JSONArray();
        loadCache();
    }

    public void fetch() {
        new CachedHttpRequest("http://chatbot.api.example/versions/get/banner/config", AssetUtils.getCacheDir() + File.separator + "config", "config").request(new CachedHttpRequest.Listener() {
            @Override
            public boolean onResult(String s, boolean isFromCache) {
                return parseConfig(s);
            }
        });
    }

    private void loadCache() {
        new CachedHttpRequest("http://chatbot.api.example/versions/get/banner/config", AssetUtils.getCacheDir() + File.separator + "config", "config").requestWithCache(new CachedHttpRequest.Listener() {
            @Override
            public boolean onResult(String s, boolean isFromCache) {
                // A cached body is parsed only while banners is still empty, and a non-cached body
                // is always parsed; a skipped cached body returns false.
                return !isFromCache || banners.length() == 0 ? parseConfig(s) : false;
            }
        });
    }

    private boolean parseConfig(String data) {
        JSONObject jsonObject = JsonUtils.parseObject(data);
        if (jsonObject == null) {
            return false;
        } else {
            try {
                // The config key holds a JSON string, so it is parsed a second time. Fields
                // assigned before a missing key keep their new values.
                String config = jsonObject.getString("config");
                JSONObject result = new JSONObject(config);
                this.banners = result.getJSONArray("banners");
                this.robot = result.getBoolean("robot");
                this.shareToMini = result.getBoolean("share_to_mini");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
