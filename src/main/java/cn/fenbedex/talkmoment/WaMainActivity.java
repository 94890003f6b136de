package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActivityStack;
import cn.fenbedex.corelib.core.CoreCache;
import cn.fenbedex.corelib.core.CoreRuntime;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueType;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.DebugUtils;
import cn.fenbedex.talkmoment.broadcast.NetWorkStateReceiver;
import cn.fenbedex.talkmoment.card_feature.recommend.PushReceivePage;
import cn.fenbedex.talkmoment.card_feature.recommend.TopicRecommender;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkManager;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkModel;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupNotificationDetailPage;
import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomStore;
import cn.fenbedex.talkmoment.chat.list.ChatListManager;
import cn.fenbedex.talkmoment.framework.media.MediaInterfaceImpl;
import cn.fenbedex.talkmoment.framework.media.MediaLinkCache;
import cn.fenbedex.talkmoment.framework.media.MediaManager;
import cn.fenbedex.talkmoment.framework.media.VideoPlayerView;
import cn.fenbedex.talkmoment.framework.share.ShareCache;
import cn.fenbedex.talkmoment.framework.share.ShareManager;
import cn.fenbedex.talkmoment.home.HomeUpdateState;
import cn.fenbedex.talkmoment.home.user.UserPage;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.ugc.UgcPublisher;
import cn.fenbedex.talkmoment.lab.LabTracker;
import cn.fenbedex.talkmoment.topic.TopicManager;
import cn.fenbedex.talkmoment.widget.alert.AlertBuilder;

import com.bugtags.library.Bugtags;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppInfo;
import unnamed.AppState;
import unnamed.AudioCache;
import unnamed.BooleanPreference;
import unnamed.BugReportManager;
import unnamed.ConfirmDialog;
import unnamed.DialogManager;
import unnamed.DownloadTracker;
import unnamed.EventBus2;
import unnamed.EventTracker;
import unnamed.ExcludedView;
import unnamed.FloatingViewManager;
import unnamed.GlobalCache;
import unnamed.HomePageView;
import unnamed.HttpHelper;
import com.bumptech.glide.Glide;
import unnamed.LifecycleFragmentManager;
import unnamed.Logger2;
import unnamed.LoginManager;
import unnamed.MessageNotifier;
import unnamed.PopupManager;
import unnamed.RegisterHelper;
import unnamed.SessionCache;
import unnamed.SessionHelper;
import unnamed.DeviceUtils;
import unnamed.TaskQueue;
import unnamed.JsonUtils;
import unnamed.ThrottledClickListener;
import unnamed.UserManager;
import unnamed.BaseVideoPlayer;
import unnamed.ViewCache;

public class WaMainActivity extends Activity {
    private ExcludedView mainLayout;
    private NetWorkStateReceiver networkReceiver;

    private ComponentCallbacks2 memoryCallbacks;

    private boolean finishing = false;

    private BooleanPreference clipboardPref;

    private long resumeTime;

    private String versionName;
    private int versionCode;
    private BooleanPreference lastUpdateTimePref = new BooleanPreference(ValueType.LONG,
            "last_update_time", 0L);
    private BooleanPreference lastUpdateVersionPref = new BooleanPreference(ValueType.INTEGER,
            "last_update_version", 0);


    private boolean backKeyDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean debug = DebugUtils.isDebug(this);

        AppInitializer.initApp(this, debug);

        AppInfo.setChannel(getResources().getString(R.string.channel));

        BugReportManager.getInstance().init(debug);

        AppContext.getInstance().initialize();

        // Requests are tagged with this instance's string. finish() resets the tag to "" and
        // clears pending requests.
        HttpHelper.setRequestTag(this.toString());

        versionName = AppVersion.getVersionName();
        versionCode = AppVersion.getVersionCode();
        AppInfo.setVersionName(versionName);
        AppInfo.setVersionCode(versionCode);

        EventTracker.getInstance().onActivityCreate(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BaseVideoPlayer.setMediaInterface(new MediaInterfaceImpl());
        if (debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (DeviceUtils.isStatusBarSupported())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (DeviceUtils.isStatusBarSupported()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        mainLayout = new ExcludedView(this);
        setContentView(mainLayout);


        DeviceUtils.setStatusBarColor(this, 0xFFFFFFFF);
        clipboardPref = new BooleanPreference(this, "last_clipboard_copy", 0, "");

        handleIntent();

        checkUpdate(false);

        LifecycleFragmentManager.getInstance().attachListener(this, LabTracker.getInstance().getSettings());

        // A fresh activity starts with no pending restart. The user-change listener below sets it
        // again.
        AppContext.getInstance().setRestartPending(false);


        UserManager.getInstance().addLoginObserver(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer) {
                // This acts only on a real account switch. The restart flag is raised at once, and
                // the prompt follows 500 ms later.
                if (!UserManager.getInstance().isSynced())
                    return;
                AppContext.getInstance().setRestartPending(true);
                AppContext.getInstance().postDelayed(new DelayedTask() {
                    @Override
                    public void execute() {
                        // The prompt cannot be cancelled. Its only exit restarts through
                        // SplashActivity and finishes this activity.
                        new AlertBuilder().setMessage("检测到账号变化，请重启应用").setCancelable(false).setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppContext.getInstance().prepareRestart();
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).attach(WaMainActivity.this).show();
                        // This runs as soon as the prompt is shown, not when it is confirmed.
                        ChatRoomManager.getInstance().reset();
                    }
                }, 500);
            }
        });


        memoryCallbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                try {
                    // When UI_HIDDEN is reached, the whole in-memory image cache is dropped. Other
                    // levels are passed to the loader to trim. Loader errors are ignored so a trim
                    // callback cannot crash the app.
                    if (level == TRIM_MEMORY_UI_HIDDEN) {
                        Glide.get((Context) WaMainActivity.this).clearMemory();
                    } else {
                        Glide.with(WaMainActivity.this).onTrimMemory(level);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onLowMemory() {
                try {
                    Glide.get((Context) WaMainActivity.this).clearMemory();

                } catch (Exception e) {

                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }
        };
        registerComponentCallbacks(memoryCallbacks);


        UserManager.getInstance().addUserIdObserver(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer) {
                // A loaded user without a profile is sent to the profile page. Three seconds after
                // that page closes, the main view is resumed. The null guards cover a layout or
                // view that is gone by then.
                if (UserManager.getInstance().isNewUser()) {
                    openUserPage(new PopupManager.PopupAdapterCallback() {
                        @Override
                        public void onDismiss() {
                            super.onDismiss();
                            AppContext.getInstance().postDelayed(new DelayedTask() {
                                @Override
                                public void execute() {
                                    if (mainLayout == null)
                                        return;
                                    HomePageView mainView = mainLayout.getMainView();
                                    if (mainView == null)
                                        return;
                                    mainView.onResume();
                                }
                            }, 3000);
                        }
                    });
                }
            }
        });

        // The flag is cleared immediately, so the greeting dialog is scheduled only once per
        // account change. It appears after 3000 ms.
        if (!UserManager.getInstance().isNewUser() && UserManager.getInstance().isSynced()) {
            UserManager.getInstance().setSynced(false);
            AppContext.getInstance().postDelayed(new DelayedTask() {
                @Override
                public void execute() {
                    TextView textView = new TextView(WaMainActivity.this);
                    textView.setText("今晚月色好美\n\n我们重新认识下吧~");
                    textView.setTextColor(0xff424242);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(20);

                    ConfirmDialog dialog = new ConfirmDialog(WaMainActivity.this);
                    dialog.setContentView(textView);
                    dialog.getActionButton().setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            dialog.dismiss();
                            openUserPage(null);
                        }
                    });
                    AppContext.getInstance().showDialog((View) dialog, (DialogManager.DialogCallback) null);
                }
            }, 3 * 1000);
        }

    }

    private void openUserPage(PopupManager.PopupCallback callback) {
        UserPage homePage = new UserPage(this, true);
        AppContext.getInstance().showPage(homePage, callback);
    }

    private void handleIntent() {
        // get something from clip board
        if (handleCopiedLink())
            return;

        // from group link
        if (handleGroupIntent())
            return;

        // notification intent
        if (handleNotificationIntent())
            return;

        if (handleRegistIntent())
            return;

        final String event = getIntent().getStringExtra("event");
        if ("notification".equals(event)) {
            MessageNotifier.getInstance().refresh();
            return;
        }

        String push = getIntent().getStringExtra("push");
        String topic = getIntent().getStringExtra("topic");
        // A missing or empty push payload ends handling. The topic may be null and is passed as
        // both tip fields.
        if (push == null || "".equals(push)) return;

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.source = "push";
        chatMessage.content = push;
        chatMessage.topicTip = new WaTopicTipModel(topic, topic);
        chatMessage.index = -1;

        PushReceivePage pushReceivePage = new PushReceivePage(this);
        pushReceivePage.setMessage(chatMessage, false);
        AppContext.getInstance().showPage(pushReceivePage, new PopupManager.PopupAdapterCallback());
    }

    private boolean handleRegistIntent() {
        Intent intent = getIntent();
        if (intent == null)
            return false;
        // True only when registration was requested, so handleIntent stops here only in that case.
        boolean need = intent.getBooleanExtra("needRegist", false);
        if (need) {
            RegisterHelper.start(this);
        }
        return need;
    }

    private boolean handleGroupIntent() {
        Intent intent = getIntent();
        if (intent == null)
            return false;

        Uri uri = intent.getData();
        if (uri == null)
            return false;

        String group = uri.getQueryParameter("group");
        // An empty or absent group parameter leaves the intent to later handlers.
        if (!JsonUtils.isEmpty(group)) {
            FansGroupManager.getInstance().enterGroupByName(this, group);
            return true;
        }
        return false;
    }

    private boolean handleCopiedLink() {
        String clipboardText = JsonUtils.getClipboardText(this);
        Logger2.error("ellis +++ copy " + clipboardText);
        if (JsonUtils.isEmpty(clipboardText))
            return false;

        // The bare prefix is rewritten to include a host so the string parses as a hierarchical
        // URI. Android's getQueryParameter throws on opaque URIs such as "talkmoment:...".
        if (clipboardText.startsWith("talkmoment:")) {
            clipboardText = clipboardText.replaceFirst("talkmoment:", "talkmoment://link.example");
            Uri uri = Uri.parse(clipboardText);

            // The rewritten form is what gets stored, so this compare matches a link that was
            // already honoured and stops the same clip from acting twice.
            if (clipboardText.equals(clipboardPref.getString()))
                return false;

            try {
                // A missing or non-numeric time throws here. The catch below swallows it and the
                // method returns false.
                long time = Long.valueOf(uri.getQueryParameter("time"));

                Intent intent = getIntent();
                // When the launch intent carries a different data URI, that intent wins. This
                // returns true even when its group is empty, which suppresses the rest of
                // handleIntent.
                if (intent != null && intent.getData() != null && !intent.getData().equals(uri)) {
                    String group = intent.getData().getQueryParameter("group");
                    if (!JsonUtils.isEmpty(group)) {
                        FansGroupManager.getInstance().enterGroupByName(this, group);
                    }
                    return true;
                }

                String group = uri.getQueryParameter("group");
                // copied links are only honoured for five minutes
                if (System.currentTimeMillis() - time < 5 * 60 * 1000) {
                    // The link is remembered only once accepted inside the window, which is 5 * 60
                    // * 1000 = 300000 ms. An expired link is not stored and is re-checked at each
                    // call.
                    clipboardPref.set(clipboardText);

                    if (!JsonUtils.isEmpty(group)) {
                        FansGroupManager.getInstance().enterGroupByName(this, group);
                        return true;
                    }
                }
            } catch (Exception e) {

            }

        }

        return false;
    }

    private boolean handleNotificationIntent() {
        Intent intent = getIntent();
        String type = intent.getType();
        if (type == null)
            return false;

        int notificationCardType = -1;

        // Each known notification type maps to a card type. Unknown types leave -1 and fall
        // through to the later handlers in handleIntent.
        switch (type) {
            case "group_lego_audit":
            case "group_lego_post":
            case "group_lego_forward":
                notificationCardType = 7;
                break;
            case "group_member_add":
                notificationCardType = 6;
                break;
            case "group_lego_like":
                notificationCardType = 8;
                break;
            case "group_lego_comment":
            case "group_lego_comment_reply":
                notificationCardType = 9;
                break;
        }

        if (notificationCardType != -1) {
            // The last-read time is kept per card type under its own key, defaulting to 0 when
            // never stored.
            BooleanPreference pref = new BooleanPreference(WaApplication.instance, "group_notification_card_last_read_time_" + notificationCardType, 2, 0L);
            long lastReadTime = pref.getLong();

            WaTalkModel model = new WaTalkModel();
            model.mType = notificationCardType;
            Intent messageIntent = new Intent("notification_read");
            messageIntent.putExtra("type", notificationCardType);
            sendBroadcast(messageIntent);

            GroupNotificationDetailPage f = new GroupNotificationDetailPage(this, model, lastReadTime);
            AppContext.getInstance().showPage((View) f, (PopupManager.PopupCallback) null);

            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        FansGroupManager.reportLocation(this, false);

        if (AppUser.getUid() != 0 && !AppUser.isLoaded())
            UserManager.getInstance().setUserId(AppUser.getUid(), false);
        if (mainLayout != null)
            mainLayout.refresh();


        AppContext.getInstance().setInBackground(false);
        LabTracker.getInstance().onResume();

        MessageNotifier.getInstance().setInBackground(false);
        MessageNotifier.getInstance().refresh();

        if (networkReceiver == null)
            networkReceiver = new NetWorkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);

        EventTracker.getInstance().onActivityResume(this);

        Bugtags.onResume(this);

        finishing = false;

        MediaManager.getInstance().startCurrent();
        ChatRoomManager.getInstance().setForeground(true);

        if (mainLayout != null)
            mainLayout.onResume();

        resumeTime = System.currentTimeMillis();
        try {
            reportUsage(resumeTime, 0, false);
        } catch (JSONException ignored) {
        }

    }

    /**
     * Without an argument for it, resume sends the start time only. Pause sends the same
     * resumeTime with end_time to the length endpoint. For example, resume at T and pause at
     * T+60000 reports T to T+60000.
     */
    private void reportUsage(final long resumeTime, final long time, final boolean reportEndTime) throws JSONException {

        EventTracker.getInstance();
        if (EventTracker.disabled)
            return;

        int uid = UserManager.getInstance().getUserId();
        // A uid of 0 means no user is known yet. The same arguments are retried every 2000 ms with
        // no limit until a uid appears.
        if (uid == 0) {
            // retry until a user id is available
            AppContext.getInstance().postDelayed(new DelayedTask() {
                @Override
                public void execute() {
                    try {
                        reportUsage(resumeTime, time, reportEndTime);
                    } catch (JSONException ignored) {
                    }
                }
            }, 2000);
            return;
        }


        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("channel", getResources().getString(R.string.channel));
        obj.put("version", versionName);
        obj.put("version_code", versionCode);

        obj.put("start_time", resumeTime);

        String url = "http://api.service.example/stats/post/user/activate/time";
        if (reportEndTime) {
            url = "http://api.service.example/stats/post/user/time/length";
            obj.put("end_time", time);
        }

        HttpHelper.post2(url,
                obj.toString(), (HttpHelper.ResultCallback) null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppContext.getInstance().onActivityPause();
        BaseVideoPlayer.releaseAllVideos();
        MediaManager.getInstance().pauseAll();
        EventTracker.getInstance().onActivityPause(this);

        MessageNotifier.getInstance().setInBackground(true);

        Bugtags.onPause(this);

        AppContext.getInstance().setInBackground(true);
        LabTracker.getInstance().onPause();

        try {
            reportUsage(resumeTime, System.currentTimeMillis(), true);
        } catch (JSONException ignored) {
        }

        // After finish() has released the managers, the pause steps below are skipped. onResume
        // clears the flag again.
        if (finishing)
            return;

        ChatRoomManager.getInstance().setForeground(false);
        if (mainLayout != null)
            mainLayout.onPause();


    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        EventBus2.getInstance().reset();
        TopicManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This must come before handleIntent, because every handler reads getIntent() rather than
        // the argument.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void finish() {

        // This is guarded because memoryCallbacks is set to null after the first unregister.
        try {
            this.unregisterComponentCallbacks(memoryCallbacks);
            memoryCallbacks = null;
        } catch (Exception e) {

        }

        AppConfig.getInstance().clear();

        LoginManager.getInstance().release();
        WaTalkManager.getInstance().release();
        ShareManager.getInstance().release();
        BugReportManager.getInstance().release();

        HomeUpdateState.release(this);
        HttpHelper.setRequestTag("");
        HttpHelper.releaseCallbacks();

        ChatListManager.getInstance().release();
        TopicRecommender.getInstance().release();

        UserManager.getInstance().reset();
        FansGroupManager.getInstance().reset();

        LabTracker.getInstance().release();
        MediaLinkCache.getInstance().clearCache();
        EventTracker.getInstance().release();
        ChatRoomManager.getInstance().release();
        ChatRoomStore.getInstance().release();

        TaskQueue.getInstance().clear();


        // This is set before the later releases so that the onPause triggered by super.finish()
        // skips work on objects already torn down.
        finishing = true;
        GlobalCache.clear();
        SessionCache.clear();
        ViewCache.clear();
        MediaManager.release();
        ShareManager.getInstance().cleanUp();
        CoreRuntime.release();
        AppContext.release();
        AudioCache.release();
        EventBus2.getInstance().reset();
        DownloadTracker.getInstance().release();
        ShareCache.clear();
        UgcPublisher.release();
        FloatingViewManager.release();

        // The content is swapped for an empty view before super.finish(), detaching mainLayout
        // from the window.
        setContentView(new View(this));
        super.finish();

        CoreCache.clear();
        ActivityStack.remove(this);

        if (AppState.shouldClearCache()) {
            new Thread(() -> Glide.get(WaMainActivity.this).clearDiskCache()).start();
        }

        try {
            Glide.get((Context) this).clearMemory();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        if (BaseVideoPlayer.backPress()) {
            if (SessionHelper.getCurrentPlayer() != null) {
                ((VideoPlayerView) SessionHelper.getCurrentPlayer()).muteAudio();
            }
            return;
        }
        if (AppContext.getInstance().handleOverlayBack())
            return;
        if (AppContext.getInstance().dismissDialog())
            return;
        if (AppContext.getInstance().closeTopPage())
            return;
        if (ChatRoomManager.getInstance().handleBack())
            return;
        if (mainLayout.handleBack())
            return;
        // The exit prompt is offered only when no page is open and the main view did not take the
        // key itself.
        if (!AppContext.getInstance().hasOpenPages()) {
            if (mainLayout.getMainView().onBackPressed())
                return;
            confirmExit();
        }
        if (mainLayout.closeTop())
            return;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The back action fires only on an UP that follows a DOWN seen by this activity. An UP
        // arriving alone, such as a press that began in another window, is passed on untouched.
        // Any key's DOWN sets the flag, not only back.
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN)
            backKeyDown = true;
        // The flag is captured before the UP clears it. Reading it after the reset would never
        // trigger the back handling.
        boolean down = backKeyDown;
        if (action == KeyEvent.ACTION_UP)
            backKeyDown = false;

        if (action == KeyEvent.ACTION_UP && down && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Bugtags sees every touch before normal dispatch.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The forceDialog argument is not read here. A missing err_no counts as -1 and is dropped like
     * any failure. The last-check time is stored only after a response with err_no 0.
     */
    private void checkUpdate(boolean forceDialog) {
        final int localVersion = AppVersion.getVersionCode();
        final long now = System.currentTimeMillis();

        HttpHelper.get(
                "https://api.service.example/versions/get/by/channel?channel=" + getResources().getString(R.string.channel)
                        + "&version_code=" + localVersion,
                new HttpHelper.ResultCallback() {
                    @Override
                    public void onResult(Exception e, String result) {
                        if (e != null || result == null)
                            return;
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.optInt("err_no", -1) != 0)
                                return;

                            lastUpdateTimePref.set(System.currentTimeMillis());
                            JSONObject updateObj = resultObj.optJSONObject("result");
                            // A null result means nothing newer exists. The local code is stored
                            // as seen, so a later offer must exceed it to raise a dialog.
                            if (resultObj.isNull("result")) {
                                // no update, update last update version.
                                lastUpdateVersionPref.set(localVersion);
                                HomeUpdateState.getInstance().setHasUpdate(false);
                                return;
                            }

                            final int versionCode = updateObj.getInt("version_code");
                            final String des = updateObj.getString("des");
                            final String downloadUrl = updateObj.getString("download_url");

                            if (AppInfo.isNewerVersion(versionCode)) {
                                HomeUpdateState.getInstance().setHasUpdate(true);

                                // The dialog appears once per offered version code. If 42 is
                                // offered and the stored value is 0, the dialog shows and 42 is
                                // stored. Later checks offering 42 still set the update flag but
                                // skip the dialog.
                                if (versionCode <= lastUpdateVersionPref.getInt())
                                    return;

                                lastUpdateVersionPref.set(versionCode);
                                AppContext.getInstance().post(new DelayedTask() {
                                    @Override
                                    public void execute() {
                                        ConfirmDialog dialog = new ConfirmDialog(WaMainActivity.this);
                                        dialog.getActionButton().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppContext.getInstance().dismissDialog();
                                                Uri uri = Uri.parse(downloadUrl);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        });

                                        int padding = UiUtils.dp2px(WaMainActivity.this, 16);

                                        LinearLayout layout = new LinearLayout(WaMainActivity.this);
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        layout.setPadding(padding * 2, padding, padding * 2, padding);

                                        TextView title = new TextView(WaMainActivity.this);
                                        title.setText("更新提示");
                                        title.setTextSize(22);
                                        title.setGravity(Gravity.LEFT);
                                        title.setTextColor(getResources().getColor(R.color.c_44af72));
                                        layout.addView(title);

                                        TextView description = new TextView(WaMainActivity.this);
                                        description.setText(des);
                                        description.setLineSpacing(0, 1.428f);
                                        description.setTextSize(14);
                                        description.setGravity(Gravity.LEFT);
                                        description.setPadding(0, UiUtils.dp2px(WaMainActivity.this, 32), 0, UiUtils.dp2px(WaMainActivity.this, 16));
                                        description.setTextColor(getResources().getColor(R.color.c_999999));
                                        layout.addView(description);

                                        dialog.setContentView(layout);
                                        AppContext.getInstance().showDialog((View) dialog, (DialogManager.DialogCallback) null);
                                    }
                                });
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                });

    }

    private void confirmExit() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = new TextView(this);
        textView.setText("确认退出吗？");
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, UiUtils.dp2px(this, 16),
                0, UiUtils.dp2px(this, 16));
        textView.setTextColor(getResources().getColor(R.color.c_44af72));
        dialog.setContentView(textView);

        AppContext.getInstance().showDialog((View) dialog, (DialogManager.DialogCallback) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("rowan", "onActivityResultData" + " requestCode=" + requestCode + ";resultCode=" + resultCode);
        // QQ login results are forwarded only while QQ is the active login platform.
        if ("qq".equals(LoginManager.getInstance().getPlatform()))
            Tencent.onActivityResultData(requestCode, resultCode, data
                    , LoginManager.getInstance().getUiListener());
        if (resultCode == RESULT_OK && requestCode == WaPictureSelectActivity.TYPE_MAIN_RESULT) {
            String path = data.getStringExtra("path");
            long flag = data.getLongExtra("flag", 0);
            // A non-zero flag sends the path paired with that flag. Otherwise the bare path is
            // posted.
            if (flag != 0) {
                Pair<Long, String> pair = new Pair<>(flag, path);
                EventBus2.getInstance().post(pair);
                return;
            }
            EventBus2.getInstance().postPath(path);

        }
        if (requestCode == 1321431) {
            UgcPublisher.get(this).handleActivityResult();
        }
        // Every result reaches the login handler last, whatever branch ran above.
        LoginManager.getInstance().getResultHandler()
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EventDispatcher.getInstance().dispatchPermissionResult(requestCode, permissions, grantResults);
    }
}
