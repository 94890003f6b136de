package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.CompletionCallback;
import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.group.CardBinding;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;

/**
 * Sends, deletes and places danmus on posts, and loads the style menu with prices.
 */
public class DanmuManager {
    private static final String POST_URL = "http://api.service.example/group/danmu/post";
    private static final String DEL_URL = "http://api.service.example/group/danmu/del?uid=";
    private static final String STYLE_MENU_URL = "http://api.service.example/group/danmu/style/menu";
    private static DanmuManager instance;

    public static DanmuManager getInstance() {
        if (instance == null) {
            instance = new DanmuManager();
        }
        return instance;
    }

    /**
     * The place (x, y) on the card, followed by the card's danmus within one danmu height of it.
     */
    public ArrayList<DanmuSlot> findDanmusAt(WaGroupStreamCombinationCard card, int x, int y) {
        ArrayList<DanmuSlot> slots = new ArrayList<>();
        slots.add(new DanmuSlot(x, y, null));
        CardBinding binding = card.mModel;
        if (binding == null) {
            return slots;
        }
        int range = DisplayUtil.dpToPx(28);
        for (Danmu danmu : binding.feed.danmus) {
            if (Math.abs(danmu.y - y) < range) {
                slots.add(new DanmuSlot(danmu.x, danmu.y, danmu));
            }
        }
        return slots;
    }

    public void sendDanmu(final Danmu danmu, final CompletionCallback callback) {
        if (danmu.danmuList != null && !danmu.danmuList.isEmpty()) {
            danmu.x = danmu.danmuList.get(0).x;
            danmu.y = danmu.danmuList.get(0).y;
        }
        danmu.senderId = AppUser.getUserId();
        JSONObject body = new JSONObject();
        try {
            body.put("uid", AppUser.getUserId());
            body.put("lego_id", danmu.feedId);
            body.put("text", danmu.text);
            body.put("foreground_style", danmu.foregroundStyle);
            body.put("background_style", danmu.backgroundStyle);
            body.put("x", DisplayUtil.pxToDp(danmu.x));
            body.put("y", DisplayUtil.pxToDp(danmu.y));
        } catch (JSONException ignored) {
        }
        HttpHelper.post2(POST_URL, body.toString(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String result) {
                JSONObject object = JsonUtils.parseObject(result);
                if (e == null && (object == null || object.optInt("err_no") != 0)) {
                    e = new Exception(object == null ? "网络错误" : object.optString("err_msg"));
                }
                if (e == null) {
                    JSONObject sent = object.optJSONObject("result") != null
                            ? object.optJSONObject("result").optJSONObject("danmu") : null;
                    if (sent != null) {
                        danmu.id = sent.optLong("id");
                    }
                }
                callback.onDone(e);
            }
        });
    }

    public void removeDanmu(Danmu danmu, final ErrorCallback callback) {
        HttpHelper.get(DEL_URL + AppUser.getUserId() + "&id=" + danmu.id, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String result) {
                JSONObject object = JsonUtils.parseObject(result);
                if (e == null && (object == null || object.optInt("err_no") != 0)) {
                    e = new Exception(object == null ? "网络错误" : object.optString("err_msg"));
                }
                callback.onError(e);
            }
        });
    }

    public void loadStyleMenu(final DataCallback<JSONObject> callback) {
        HttpHelper.get(STYLE_MENU_URL, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String result) {
                JSONObject object = JsonUtils.parseObject(result);
                JSONObject menu = object != null ? object.optJSONObject("result") : null;
                if (menu == null) {
                    callback.onResult(e != null ? e : new Exception("网络错误"), null);
                    return;
                }
                callback.onResult(e, menu);
            }
        });
    }
}
