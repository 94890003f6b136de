package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import cn.fenbedex.corelib.core.ExceptionCallback;

/**
 * 通用工具：提示、键盘、字符串与 JSON 判断、服务端应答检查、点击防抖。
 */
public class JsonUtils {

    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    /** Horizontal distance of the last finished gesture, recorded by HomePageView. */
    private static int lastSwipeDistance;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ItemCallback {
        void onItem(Object item, ExceptionCallback done, int index);
    }

    public static void showToast(final Context context, final String text) {
        if (context == null || isEmpty(text)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 复制文本到剪贴板，label 为剪贴内容的标签
     */
    public static void showToast(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        showToast(context, "已复制");
    }

    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            hideKeyboard(activity.getWindow().getDecorView());
        }
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    public static JSONObject parseObject(String s) {
        if (isBlank(s)) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray parseArray(String s) {
        if (isBlank(s)) {
            return null;
        }
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isJsonObject(String s) {
        return parseObject(s) != null;
    }

    public static boolean isJsonArray(String s) {
        return parseArray(s) != null;
    }

    public static boolean isJsonValid(String s) {
        return isJsonObject(s) || isJsonArray(s);
    }

    /**
     * 应答是 JSON 对象且 err_no 为 0（缺省视为 0）
     */
    public static boolean isResponseValid(String s) {
        JSONObject json = parseObject(s);
        return json != null && json.optInt("err_no", 0) == 0;
    }

    public static boolean isSuccess(String s) {
        return isResponseValid(s) && getErrorMessage(parseObject(s)) == null;
    }

    /**
     * The server reports errors as err_no / err_code with err_msg, at the top level, inside
     * "error", inside "result" or inside "result.error". Returns null when none is set.
     */
    public static String getErrorMessage(JSONObject json) {
        if (json == null) {
            return "网络错误，请稍后重试";
        }
        JSONObject result = json.optJSONObject("result");
        JSONObject[] parts = {json, json.optJSONObject("error"), result,
                result == null ? null : result.optJSONObject("error")};
        for (JSONObject part : parts) {
            if (part == null) {
                continue;
            }
            String msg = part.optString("err_msg", "");
            if (part.optInt("err_no", 0) != 0 || part.optInt("err_code", 0) != 0) {
                return isEmpty(msg) ? "请求失败，请稍后重试" : msg;
            }
            if (part != json && part != result && !isEmpty(msg)) {
                return msg;
            }
        }
        return null;
    }

    /**
     * True for a click less than 500 ms after the previous accepted one.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void recordSwipeDistance(int distance) {
        lastSwipeDistance = distance;
    }

    /**
     * A tap that ends a swipe wider than the touch slop is blocked, so paging does not open cards.
     */
    public static boolean isBlocked(Context context) {
        return lastSwipeDistance > ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static boolean isContextDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    public static boolean isNoNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * Calls onItem for each element in turn; the next starts when done is called without an
     * error. The final callback gets the first error, or null after the last element.
     */
    public static void forEachItem(final ItemCallback callback, final ExceptionCallback finish, final List list) {
        next(callback, finish, list, 0);
    }

    private static void next(final ItemCallback callback, final ExceptionCallback finish, final List list, final int index) {
        if (list == null || index >= list.size()) {
            if (finish != null) {
                finish.onComplete(null);
            }
            return;
        }
        callback.onItem(list.get(index), new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                if (e != null) {
                    if (finish != null) {
                        finish.onComplete(e);
                    }
                    return;
                }
                next(callback, finish, list, index + 1);
            }
        }, index);
    }
}
