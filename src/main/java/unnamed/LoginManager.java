package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppContext;

/**
 * Third-party sign-in. The platform's answer (QQ: openid and access_token through the Tencent
 * SDK's IUiListener) is exchanged for an account by UserManager.thirdPartyLogin.
 */
public class LoginManager {
    private static LoginManager instance;

    public interface ResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private String platform;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The platform of the sign-in in progress ("qq"), or null. */
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public IUiListener getUiListener() {
        return uiListener;
    }

    public ResultHandler getResultHandler() {
        return resultHandler;
    }

    public void release() {
        platform = null;
    }

    private final IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            final String from = platform;
            JSONObject answer = response instanceof JSONObject ? (JSONObject) response : JsonUtils.parseObject(String.valueOf(response));
            if (answer == null || from == null) {
                return;
            }
            final String openId = answer.optString("openid");
            JSONObject request = new JSONObject();
            try {
                request.put("platform", from);
                request.put("openid", openId);
                request.put("token", answer.optString("access_token"));
            } catch (JSONException e) {
                return;
            }
            UserManager.getInstance().thirdPartyLogin(request, new HttpHelper.ResultCallback() {
                @Override
                public void onResult(Exception e, String body) {
                    platform = null;
                    JSONObject json = e == null ? JsonUtils.parseObject(body) : null;
                    String error = JsonUtils.getErrorMessage(json);
                    JSONObject user = json == null ? null : json.optJSONObject("result");
                    if (error != null || user == null) {
                        AppContext.getInstance().showToast(error != null ? error : "登录失败");
                        return;
                    }
                    AccountSession.getInstance().start(from, openId, user.optInt("uid"));
                    LoginView.onSignedIn(user);
                }
            });
        }

        @Override
        public void onError(UiError error) {
            platform = null;
            AppContext.getInstance().showToast("登录失败");
        }

        @Override
        public void onCancel() {
            platform = null;
        }
    };

    /** A result that comes back cancelled ends the sign-in in progress. */
    private final ResultHandler resultHandler = new ResultHandler() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_CANCELED && platform != null) {
                uiListener.onCancel();
            }
        }
    };
}
