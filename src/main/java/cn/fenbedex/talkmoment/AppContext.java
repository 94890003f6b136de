package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.fenbedex.talkmoment.framework.share.ShareManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.ConfirmDialog;
import unnamed.DialogManager;
import unnamed.EditDialog;
import unnamed.ExcludedView;
import unnamed.InputDialog;
import unnamed.PopupDialog;
import unnamed.PopupManager;
import unnamed.UserCenterView;
import unnamed.UserManager;
import unnamed.ViewTools;

/**
 * The app's UI services: the main-thread handler, the page/popup stack, dialogs, toasts, loading,
 * links and the keyboard. The layers live in the root ExcludedView, which attaches itself here.
 * getUiDispatcher() hands out the same object; the second set of names below are the ones its
 * callers use.
 */
public class AppContext {
    private static AppContext instance;

    public static boolean homeViewCreated;
    public static boolean silentMode;
    public static boolean offlineMode;
    public static Activity mainActivity;
    public static Activity currentActivity;
    public static Activity activity;
    public static Context mainContext;

    public ExcludedView rootView;
    public ExcludedView.OverlayLayer overlay;
    public final EventDispatcher eventDispatcher = EventDispatcher.getInstance();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inBackground;
    private boolean restartPending;
    private FansGroupModel pendingFansGroup;
    private long lastTouchTime;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static AppContext getUiDispatcher() {
        return getInstance();
    }

    public void initialize() {
        inBackground = false;
        restartPending = false;
    }

    /**
     * Called by the root view once its layers exist.
     */
    public void attach(ExcludedView root) {
        rootView = root;
        overlay = root.getOverlayLayer();
        mainActivity = root.getActivity();
        currentActivity = mainActivity;
        activity = mainActivity;
        mainContext = mainActivity;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
        mainActivity = null;
        currentActivity = null;
        activity = null;
        mainContext = null;
        homeViewCreated = false;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void onActivityPause() {
        hideSoftInput();
    }

    public void setRestartPending(boolean restartPending) {
        this.restartPending = restartPending;
    }

    /**
     * Before the app restarts for another account: every dialog and page closes and nothing
     * queued on the handler runs any more.
     */
    public void prepareRestart() {
        restartPending = true;
        handler.removeCallbacksAndMessages(null);
        if (rootView != null) {
            rootView.getDialogLayer().dismissAll();
            rootView.getPageLayer().closeAll();
        }
    }

    // ---- main thread ----

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postTask(Runnable task) {
        post(task);
    }

    public void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    // ---- pages and popups ----

    private PopupManager pages() {
        return rootView == null ? null : rootView.getPageLayer();
    }

    public void showPage(View view, PopupManager.PopupCallback callback) {
        if (pages() != null) {
            pages().show(view, callback, false);
        }
    }

    public void showPage(View view) {
        showPage(view, null);
    }

    public void pushPage(View view, PopupManager.PopupCallback callback) {
        showPage(view, callback);
    }

    public void pushPage(View view) {
        showPage(view, null);
    }

    public void pushPageWithCallback(View view, PopupManager.PopupCallback callback) {
        showPage(view, callback);
    }

    public void pushView(View view, PopupManager.PopupCallback callback) {
        showPage(view, callback);
    }

    public void pushView(View view) {
        showPage(view, null);
    }

    public void open(View view) {
        showPage(view, null);
    }

    public void openPage(View view) {
        showPage(view, null);
    }

    public void showView(View view) {
        showPage(view, null);
    }

    public void show(View view) {
        showPage(view, null);
    }

    /**
     * A dialog callback, or no callback for a ConfirmDialog, shows the view as a dialog; anything
     * else as a page.
     */
    public void show(View view, Object callback) {
        if (callback instanceof PopupDialog.DialogCallback || (callback == null && view instanceof ConfirmDialog)) {
            showDialog(view, (PopupDialog.DialogCallback) callback);
        } else {
            showPage(view, (PopupManager.PopupCallback) callback);
        }
    }

    public void showPopup(View view, PopupManager.PopupCallback callback) {
        if (pages() != null) {
            pages().show(view, callback, true);
        }
    }

    public void showPopup(View view) {
        showPopup(view, null);
    }

    public boolean hasOpenPages() {
        return pages() != null && pages().size() > 0;
    }

    /**
     * Back on the top page: its callback may take the key (interceptsBack), otherwise the page
     * closes. Returns false when no page is open.
     */
    public boolean closeTopPage() {
        if (!hasOpenPages()) {
            return false;
        }
        PopupManager.PopupCallback callback = pages().getTopCallback();
        if (callback != null && callback.interceptsBack()) {
            callback.onBackPressed();
            return true;
        }
        return pages().closeTop();
    }

    public void goBack() {
        closeTopPage();
    }

    /**
     * Closes the top page or popup whatever its callback says.
     */
    public void dismissPopup() {
        if (pages() != null) {
            pages().closeTop();
        }
    }

    public void closeTop() {
        dismissPopup();
    }

    public void closeCurrentPage() {
        dismissPopup();
    }

    /**
     * Closes the top dialog.
     */
    public void dismissTop() {
        dismissDialog(null);
    }

    public void closeAllPopups() {
        if (pages() != null) {
            pages().closeAll();
        }
    }

    public boolean handleOverlayBack() {
        return overlay != null && overlay.closeTop();
    }

    /**
     * The back key inside the app: overlay, then dialog, then page.
     */
    public boolean handleBack() {
        return handleOverlayBack() || dismissDialog() || closeTopPage();
    }

    public void finishBack() {
        hideSoftInput();
    }

    // ---- dialogs ----

    public void showDialog(View view, PopupDialog.DialogCallback callback) {
        if (rootView != null) {
            rootView.getDialogLayer().show(view, callback);
        }
    }

    /**
     * Back on the top dialog: a cancelable one is cancelled. Returns false when none is shown.
     */
    public boolean dismissDialog() {
        return rootView != null && rootView.getDialogLayer().cancel(null);
    }

    public boolean dismissDialog(View view) {
        return rootView != null && rootView.getDialogLayer().dismiss(view);
    }

    public EditDialog showEditDialog(Context context, String text, PopupDialog.DialogCallback callback) {
        EditDialog dialog = new EditDialog(context, text);
        showDialog(dialog, callback);
        return dialog;
    }

    public InputDialog showInputDialog(Context context, String text, String hint, PopupDialog.DialogCallback callback) {
        InputDialog dialog = new InputDialog(context, text, hint);
        showDialog(dialog, callback);
        return dialog;
    }

    /**
     * A new confirm dialog for the main activity, not yet shown; null without an activity.
     */
    public ConfirmDialog getConfirmDialog() {
        return mainActivity == null ? null : new ConfirmDialog(mainActivity);
    }

    public ConfirmDialog currentConfirm() {
        return getConfirmDialog();
    }

    public ConfirmDialog getCurrentDialog() {
        return getConfirmDialog();
    }

    public ConfirmDialog dialog() {
        return getConfirmDialog();
    }

    public ConfirmDialog showConfirm(String message, PopupDialog.DialogCallback callback) {
        ConfirmDialog dialog = getConfirmDialog();
        if (dialog != null) {
            dialog.setMessage(message);
            showDialog(dialog, callback);
        }
        return dialog;
    }

    // ---- messages and loading ----

    public void showToast(final String text) {
        final Context context = mainContext != null ? mainContext : WaApplication.context;
        if (context == null || text == null || text.isEmpty()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toast(String text) {
        showToast(text);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showLoading() {
        if (rootView != null) {
            rootView.showLoading();
        }
    }

    public void hideLoading() {
        if (rootView != null) {
            rootView.hideLoading();
        }
    }

    public void beginLoading() {
        showLoading();
    }

    public void endLoading() {
        hideLoading();
    }

    public void onNoSelection() {
        showToast("请选择圈子");
    }

    /**
     * Told of each touch down on a detail page.
     */
    public void onUserTouch() {
        lastTouchTime = System.currentTimeMillis();
    }

    // ---- links ----

    /**
     * Opens the url in a page with a title bar and a web view. The dialog callback hears when the
     * page shows and when it closes.
     */
    public void openUrl(String url, final PopupDialog.DialogCallback callback) {
        if (url == null || mainActivity == null) {
            return;
        }
        LinearLayout page = new LinearLayout(mainActivity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xffffffff);
        TitleBar titleBar = new TitleBar(mainActivity);
        page.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WebView webView = new WebView(mainActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        page.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(url);
        showPage(page, new PopupManager.PopupAdapterCallback() {
            @Override
            public void onShow() {
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    public void openUrl(String url) {
        openUrl(url, null);
    }

    public void openInternalUrl(String url, PopupDialog.DialogCallback callback) {
        openUrl(url, callback);
    }

    public void openLink(String url, PopupDialog.DialogCallback callback) {
        openUrl(url, callback);
    }

    public void openShare(String text) {
        ShareManager.getInstance().share(text, null, null);
    }

    // ---- keyboard ----

    public void hideSoftInput() {
        if (mainActivity == null) {
            return;
        }
        View focus = mainActivity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideKeyboard() {
        hideSoftInput();
    }

    public void finishInput() {
        hideSoftInput();
    }

    // ---- app state ----

    /**
     * A bean change: the gain is shown and the user centre reloads its balance.
     */
    public void updateBeans(Integer delta, int total) {
        if (delta != null && delta > 0) {
            showToast("聊豆 +" + delta);
        }
        UserCenterView userCenter = rootView == null ? null : ViewTools.findFirstOfClass(rootView, UserCenterView.class);
        if (userCenter != null) {
            userCenter.loadUserInfo();
        }
    }

    public void showBeanDelta(int delta, int total) {
        updateBeans(delta, total);
    }

    public void refreshContent() {
        if (rootView != null) {
            rootView.refresh();
        }
    }

    public void refresh() {
        refreshContent();
    }

    /**
     * A group to open once the user has logged in.
     */
    public void setPendingFansGroup(FansGroupModel group) {
        pendingFansGroup = group;
    }

    public void openPendingFansGroup() {
        FansGroupModel group = pendingFansGroup;
        pendingFansGroup = null;
        if (group != null && mainActivity != null && UserManager.getInstance().isLogined()) {
            FansGroupManager.getInstance().openGroup(mainActivity, group);
        }
    }

    public ExcludedView getMainActivity() {
        return rootView;
    }

    public ExcludedView getExcludedView() {
        return rootView;
    }
}
