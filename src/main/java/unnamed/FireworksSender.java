package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;

/**
 * Sends an image of a chat card as a picture comment on its post; the image's callbacks are told
 * once the comment is stored.
 */
public class FireworksSender {

    static final String COMMENT_URL = "http://api.service.example/arena/room/lego/comment/post";

    private static FireworksSender instance;

    public static synchronized FireworksSender getInstance() {
        if (instance == null) {
            instance = new FireworksSender();
        }
        return instance;
    }

    public void send(final FireworksImgModel model) {
        if (!UserManager.getInstance().isLogined()) {
            UserManager.getInstance().showLoginPage();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONObject content = new JSONObject();
            content.put("data", model.getUrl(0));
            content.put("type", "image");
            body.put("lego_id", model.legoId);
            body.put("uid", AppUser.getUserId());
            body.put("refer_msg_id", -1);
            body.put("content", content.toString());
        } catch (JSONException e) {
            return;
        }
        HttpHelper.post2(COMMENT_URL, body.toString(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                if (object == null || object.optInt("err_no", -1) != 0) {
                    AppContext.getInstance().showToast("发送失败，请稍后重试~");
                    return;
                }
                model.notifyLoaded(0);
            }
        });
    }
}
