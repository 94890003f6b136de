package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.SimpleCallback;
import cn.fenbedex.talkmoment.AppContext;

/**
 * Sign-in dialog: phone and password or phone and captcha sign-in, registration and password
 * reset, through UserManager's account calls, and QQ sign-in through LoginManager. A sign-in sets
 * logined and logined_by_action.
 */
public class LoginView extends LinearLayout {
    /** Told once a sign-in or registration succeeds; set by UserManager.showLoginWithCallback. */
    public static SimpleCallback callback;

    private static final int MODE_PASSWORD = 0;
    private static final int MODE_CAPTCHA = 1;
    static final int MODE_REGISTER = 2;
    private static final int MODE_RESET = 3;
    private static final String[] TITLES = {"密码登录", "验证码登录", "注册", "找回密码"};
    private static final String[] ACTIONS = {"登录", "登录", "注册", "确定"};
    /** The app's QQ Connect id; the first commit does not carry one. */
    private static final String QQ_APP_ID = "talkmoment";

    private int mode;
    private final TextView titleView;
    private final EditText phoneInput;
    private final EditText passwordInput;
    private final EditText captchaInput;
    private final TextView captchaButton;
    private final TextView submitButton;
    private final TextView modeButton;
    private final TextView registerButton;
    private final TextView resetButton;

    public LoginView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = DisplayUtil.dpToPx(20);
        setPadding(padding, padding, padding, padding);

        titleView = addText(18, 0xFF424242);
        phoneInput = addInput("手机号", InputType.TYPE_CLASS_PHONE);
        passwordInput = addInput("密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        captchaInput = addInput("验证码", InputType.TYPE_CLASS_NUMBER);
        captchaButton = addText(14, 0xFFFF7100);
        captchaButton.setText("获取验证码");
        captchaButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                requestCaptcha();
            }
        });
        submitButton = addText(16, Color.WHITE);
        submitButton.setBackgroundColor(0xFFFF7100);
        submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                submit();
            }
        });
        modeButton = addModeButton(MODE_CAPTCHA);
        registerButton = addModeButton(MODE_REGISTER);
        resetButton = addModeButton(MODE_RESET);
        TextView qqButton = addText(14, 0xFF808080);
        qqButton.setText("QQ登录");
        qqButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The answer comes to LoginManager's listener; a cancel leaves this dialog as it is.
                LoginManager.getInstance().setPlatform("qq");
                Tencent.createInstance(QQ_APP_ID, getContext()).login(AppInfo.activity, "all", LoginManager.getInstance().getUiListener());
            }
        });
        setMode(MODE_PASSWORD);
    }

    private TextView addText(int size, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private EditText addInput(String hint, int inputType) {
        EditText input = new EditText(getContext());
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine();
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return input;
    }

    private TextView addModeButton(final int target) {
        TextView button = addText(14, 0xFF808080);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode((Integer) v.getTag());
            }
        });
        button.setTag(target);
        return button;
    }

    void setMode(int mode) {
        this.mode = mode;
        titleView.setText(TITLES[mode]);
        submitButton.setText(ACTIONS[mode]);
        passwordInput.setHint(mode == MODE_RESET ? "新密码" : "密码");
        passwordInput.setVisibility(mode == MODE_CAPTCHA ? GONE : VISIBLE);
        captchaInput.setVisibility(mode == MODE_PASSWORD ? GONE : VISIBLE);
        captchaButton.setVisibility(mode == MODE_PASSWORD ? GONE : VISIBLE);
        int other = mode == MODE_PASSWORD ? MODE_CAPTCHA : MODE_PASSWORD;
        modeButton.setTag(other);
        modeButton.setText(TITLES[other]);
        registerButton.setText(TITLES[MODE_REGISTER]);
        resetButton.setText(TITLES[MODE_RESET]);
        registerButton.setVisibility(mode == MODE_REGISTER ? GONE : VISIBLE);
        resetButton.setVisibility(mode == MODE_RESET ? GONE : VISIBLE);
    }

    private void requestCaptcha() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.length() != 11) {
            AppContext.getInstance().showToast("请输入正确的手机号");
            return;
        }
        String action = mode == MODE_REGISTER ? "register" : mode == MODE_RESET ? "reset" : "login";
        UserManager.getInstance().requestCaptcha(phone, action, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                String error = e != null ? "网络错误，请稍后重试" : JsonUtils.getErrorMessage(JsonUtils.parseObject(response));
                AppContext.getInstance().showToast(error != null ? error : "验证码已发送");
            }
        });
    }

    private void submit() {
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        String captcha = captchaInput.getText().toString().trim();
        if (phone.length() != 11) {
            AppContext.getInstance().showToast("请输入正确的手机号");
            return;
        }
        if (mode != MODE_CAPTCHA && password.isEmpty()) {
            AppContext.getInstance().showToast("请输入密码");
            return;
        }
        if (mode != MODE_PASSWORD && captcha.isEmpty()) {
            AppContext.getInstance().showToast("请输入验证码");
            return;
        }
        UserManager manager = UserManager.getInstance();
        if (mode == MODE_PASSWORD) {
            manager.loginWithPassword(phone, password, loginCallback);
        } else if (mode == MODE_CAPTCHA) {
            manager.loginWithCaptcha(phone, captcha, loginCallback);
        } else if (mode == MODE_REGISTER) {
            manager.registerWithCaptcha(phone, password, captcha, loginCallback);
        } else if (manager.isLogined()) {
            manager.modifyPassword(phone, password, captcha, resetCallback);
        } else {
            manager.resetPassword(phone, password, captcha, resetCallback);
        }
    }

    private final HttpHelper.ResultCallback loginCallback = new HttpHelper.ResultCallback() {
        @Override
        public void onResult(Exception e, String response) {
            JSONObject json = e == null ? JsonUtils.parseObject(response) : null;
            String error = JsonUtils.getErrorMessage(json);
            JSONObject user = json == null ? null : json.optJSONObject("result");
            if (error != null || user == null) {
                AppContext.getInstance().showToast(error != null ? error : "登录失败");
                return;
            }
            onSignedIn(user);
        }
    };

    private final HttpHelper.ResultCallback resetCallback = new HttpHelper.ResultCallback() {
        @Override
        public void onResult(Exception e, String response) {
            String error = e != null ? "网络错误，请稍后重试" : JsonUtils.getErrorMessage(JsonUtils.parseObject(response));
            if (error != null) {
                AppContext.getInstance().showToast(error);
                return;
            }
            AppContext.getInstance().showToast("密码已修改");
            setMode(MODE_PASSWORD);
        }
    };

    /** Signs the user in with the account the server answered, then closes the dialog. */
    static void onSignedIn(JSONObject user) {
        UserManager.getInstance().setLoginedByAction(true);
        UserManager.getInstance().onLoginSuccess(user);
        AppContext.getInstance().dismissDialog();
        AppContext.getInstance().showToast("登录成功");
        SimpleCallback done = callback;
        callback = null;
        if (done != null) {
            done.onComplete(null);
        }
    }
}
