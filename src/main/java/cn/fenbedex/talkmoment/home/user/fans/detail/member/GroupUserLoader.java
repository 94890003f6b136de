/*
 * Pages through the users of a fans group for the uid given at construction, twenty per request,
 * and hands each page to the SortedPagedLoader base as FansGroupModel items. When the base asks
 * its data source to load from a timestamp, loadUsers sends a GET with that timestamp minus one.
 * It parses the body as a JSON array and reports either the whole page or null through the given
 * callback. The source reports ascending order and offers no fallback load.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.LoadMoreListener;
import unnamed.SortedPagedLoader;

public class GroupUserLoader extends SortedPagedLoader<FansGroupModel> {

    private long userId;

    public GroupUserLoader(long uid) {
        this.userId = uid;
        setDataSource(new LoadMoreListener() {
            @Override
            public void load(long timestamp, ResultCallback callback) {
                // Subtracts one before requesting. Example: a timestamp of 1000 is sent as
                // start_created_at=999.
                loadUsers(timestamp - 1,callback);
            }

            @Override
            public boolean isDescending() {
                return false;
            }

            @Override
            public boolean loadFallback(long oldestTimestamp, ResultCallback callback) {
                // Offers no fallback load and never invokes the callback on this path.
                return false;
            }
        });
    }

    private void loadUsers(long timestamp, final ResultCallback callback) {
        HttpHelper.get("https://chatbot.api.app-host.example/group/user/list"+
                "?uid="+userId +
                "&start_created_at="+timestamp +
                "&limit=20",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(Exception e, String result) {
                        // On any failure the callback receives null, so a waiting load still
                        // completes and a later load retries the page.
                        if (e != null || result == null) {
                            callback.onResult(null);
                            return;
                        }

                        // A body that does not parse as a JSON array also yields null.
                        JSONArray res = JsonUtils.parseArray(result);

                        if (res == null) {
                            callback.onResult(null);
                            return;
                        }

                        try {
                            ArrayList<FansGroupModel> list = new ArrayList<FansGroupModel>();
                            for (int i = 0; i < res.length(); i++) {
                                JSONObject obj = res.getJSONObject(i);
                                // Each element is turned back into a string and parsed by the
                                // model. created_at is then copied into createTime separately and
                                // becomes 0 when absent, because optLong defaults to 0.
                                FansGroupModel model = new FansGroupModel();
                                model.parseJson(obj.toString());
                                model.createTime = obj.optLong("created_at");

                                if (model != null) {
                                    list.add(model);
                                }
                            }
                            // The whole page is delivered at once; a JSONException on any item
                            // delivers null instead.
                            callback.onResult(list);
                        } catch (JSONException e1) {
                            callback.onResult(null);
                        }

                    }
                }
        );

    }

    @Override
    protected long currentTime() {
        // Reports the largest long as the current time. When that value is used as a load
        // timestamp, the request carries Long.MAX_VALUE - 1, and the subtraction cannot overflow.
        return Long.MAX_VALUE;
    }
}
