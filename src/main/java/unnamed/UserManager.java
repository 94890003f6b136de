/*
 * Keeps the current user's identity and profile in one lazily created singleton. Preferences hold
 * the id, nickname, avatar, login flags and the raw profile JSON, and the constructor reloads that
 * JSON into a UserInfo. An id is first obtained from the server using the device IMEI or MAC;
 * login and account calls post to HTTP endpoints. A successful login or sync goes through
 * updateUserInfo, which stores the profile and then calls setUserId, which in turn notifies
 * observers. Profile edits post one field each and, on success, update the in-memory UserInfo and
 * call the matching typed listener list; the class also opens the login dialog, user card,
 * fans-group popups and the bot loader.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.BaseManager;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.PreferenceType;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.SimpleCallback;
import cn.fenbedex.corelib.core.utils.BodyEncoder;
import cn.fenbedex.corelib.core.utils.DeviceUtils;
import cn.fenbedex.corelib.core.utils.TextHelper;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.WaCrypto;
import cn.fenbedex.talkmoment.card_feature.recommend.TopicRecommender;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkManager;
import cn.fenbedex.talkmoment.home.user.FansGroupMember;
import cn.fenbedex.talkmoment.home.user.WaOccupationModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.lab.LabTracker;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the signed-in state; every preference and listener list is an instance field,
 * so each lives as long as the single instance does.
 */
public class UserManager
        extends BaseManager {
    /**
     * volatile so the unsynchronized read in getInstance sees a fully constructed object from
     * other threads.
     */
    private static volatile UserManager instance;

    /**
     * Field initializers such as userPrefs and userInfo run before this body, which is why
     * userPrefs can be read and userInfo parsed into here.
     */
    private UserManager() {

        String userJson = userPrefs.getString();
        // Restores the profile saved by updateUserInfo; an empty string (as logout writes) or
        // malformed JSON leaves userInfo as the blank UserInfo.
        if (!JsonUtils.isEmpty(userJson)) {
            try {
                JSONObject json = new JSONObject(userJson);
                userInfo.parse(json);
            } catch (JSONException e) {

            }
        }

        // Each preference gets a type, a storage key and a default; an id of 0 means no id has
        // been assigned yet, which getUserId, setUserId and initUserId all test for.
        userId = new BooleanPreference(PreferenceType.INTEGER, "user_id", 0);
        userNickname = new BooleanPreference(PreferenceType.STRING, "user_nickname", "");
        userAvatar = new BooleanPreference(PreferenceType.STRING, "user_avatar", "");
        logined = new BooleanPreference(PreferenceType.BOOLEAN, "logined", false);
        loginedByAction = new BooleanPreference(PreferenceType.BOOLEAN, "logined_by_action", false);
        autoPlayGif = new BooleanPreference(PreferenceType.BOOLEAN, "auto_play_gif", true);
        bigBang = new BooleanPreference(PreferenceType.BOOLEAN, "big_bang", false);
        showSplash = new BooleanPreference(PreferenceType.BOOLEAN, "show_splash", true);
        newUser = new BooleanPreference(PreferenceType.BOOLEAN, "is_new_user", true);

        // All lists are created here, so the null checks in the add and remove methods only matter
        // if a list were later set to null; reset clears them but keeps them non-null.
        tokenListeners = new ArrayList<>();
        avatarListeners = new ArrayList<>();
        nameListeners = new ArrayList<>();
        descriptionListeners = new ArrayList<>();
        careerListeners = new ArrayList<>();
        tasteListeners = new ArrayList<>();
        schoolListeners = new ArrayList<>();
        loginListeners = new ArrayList<>();
        blockListeners = new ArrayList<>();
        userIdObservers = new ArrayList<>();
        loginObservers = new ArrayList<>();

        // Publishes a stored id to AppUser at startup, the same call setUserId makes whenever the
        // id is set.
        if (userId.getInt() != 0) {
            AppUser.setUserId(userId.getInt());
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each constructing one.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void setLogined(boolean loginedValue) {
        logined.set(Boolean.valueOf(loginedValue));
    }

    /**
     * Logged in requires both flags, loginedByAction and logined. Example: logined true with
     * loginedByAction false gives false. A NullPointerException from either read is printed and
     * treated as not logged in.
     */
    public boolean isLogined() {
        try {
            if (isLoginedByAction()) {
                return logined.getBoolean();
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setLoginedByAction(boolean loginedByActionValue) {
        loginedByAction.set(Boolean.valueOf(loginedByActionValue));
    }

    /**
     * Used only by isLogined; a NullPointerException while reading yields false.
     */
    private boolean isLoginedByAction() {
        try {
            return loginedByAction.getBoolean();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks the avatar in three steps. An empty stored avatar gives the fixed default image;
     * otherwise a non-empty UserInfo avatar wins; otherwise the stored avatar string is used.
     * Example: stored "a.png" with an empty UserInfo avatar gives "a.png".
     */
    public String getAvatarUrl() {
        if (userAvatar.getString().equals("")) {
            return "https://image.service.example/default_user_avatar.png";
        } else {
            if (userInfo != null && userInfo.getAvatar() != null && !userInfo.getAvatar().equals("")) {
                return userInfo.getAvatar();
            } else {
                return userAvatar.getString();
            }
        }
    }


    /**
     * Defaults to true until clearNewUser writes false; nothing in this class sets it back to
     * true.
     */
    public boolean isNewUser() {
        return newUser.getBoolean();
    }

    public void clearNewUser() {
        newUser.set(Boolean.FALSE);
    }

    /**
     * A non-zero id from AccountSession takes precedence over the stored preference, so after
     * setUserId writes the preference this may still return the session's id.
     */
    public int getUserId() {
        int temp = AccountSession.getInstance().getUserId();
        if (temp != 0) {
            return temp;
        } else {
            return userId.getInt();
        }
    }

    /**
     * The old id is read before the write so the change test compares against the previous value.
     * bChanged needs both ids non-zero and different. Example: 0 to 42 (first assignment) and 42
     * to 0 (logout) both give false, while 42 to 57 gives true.
     */
    public void setUserId(int value, boolean inLogin) {
        int oldValue = getUserId();
        boolean bChanged = oldValue != 0 && value != 0 && oldValue != value;
        AppUser.setUserId(value);
        userId.set(Integer.valueOf(value));
        // inLogin true, as passed by a sync, skips the synced flag and the user-id observers; a
        // switch between ids still reaches the login observers below.
        if (!inLogin) {

            // These run only when logged in; synced records whether this call switched between two
            // real ids.
            if (isLogined()) {
                this.setSynced(bChanged);
                this.notifyUserIdObservers();
            }
        }
        // Login observers receive the new id, and only for a switch between two non-zero ids.
        if (bChanged) {
            this.notifyLoginObservers(value);
        }
    }
    /**
     * In-memory only and not persisted, so it starts false on each process start and changes only
     * through setSynced.
     */
    private boolean synced = false;

    public boolean isSynced() {
        return this.synced;
    }

    public void setSynced(boolean value) {
        this.synced = value;
    }

    /**
     * Writes only the preference; callers such as updateName update userInfo separately.
     */
    private void setNickname(String nickname) {
        userNickname.set(nickname);
    }

    /**
     * Stores the value in the userAvatar preference that getAvatarUrl reads.
     */
    private void setAvatar(String nickname) {
        userAvatar.set(nickname);
    }

    /**
     * Called from setUserId with the new id; observers run in the order they were added.
     */
    private void notifyLoginObservers(int uid) {
        for (ResultCallback<Integer> listener : loginObservers) {
            listener.onResult(uid);
        }
    }

    /**
     * A listener already present is ignored, compared with the list's equals-based contains, so
     * registering twice still delivers once.
     */
    public void addLoginObserver(ResultCallback<Integer> listener) {
        if (loginObservers.contains(listener)) {
            return;
        }
        loginObservers.add(listener);
    }

    /**
     * Returns the live object; updateUserInfo and logout replace it, so a reference kept by a
     * caller can go stale.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Replaces userInfo with a freshly parsed object rather than merging into the old one. Order
     * matters: logined is set before setUserId so the isLogined check inside it can pass, and the
     * raw JSON is persisted for the constructor to reload. A missing "uid" throws after the
     * preferences are written; the exception is printed and the id stays unchanged.
     */
    public void updateUserInfo(JSONObject json, boolean inUserSync) {
        try {
            userInfo = new UserInfo();
            userInfo.parse(json);
            this.setLogined(true);
            setNickname(this.getUserIdentifier());
            setAvatar(this.userInfo.getAvatar());
            userPrefs.set(json.toString());
            this.setUserId(json.getInt("uid"), inUserSync);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stored nickname, falls back to a guest label built from the id. Example: id 42 gives
     * "游客 42".
     */
    public String getNickname() {
        if (userNickname.getString().equals("")) {
            return "游客 " + getUserId();
        } else {
            return userNickname.getString();
        }
    }

    /**
     * This and the other profile add methods append without a duplicate check, so adding the same
     * listener twice makes it fire twice.
     */
    public void addNameListener(UserListeners.NameListener listener) {
        if (nameListeners == null) {
            nameListeners = new ArrayList<>();
        }
        nameListeners.add(listener);
    }

    public void addDescriptionListener(UserListeners.DescriptionListener listener) {
        if (descriptionListeners == null) {
            descriptionListeners = new ArrayList<>();
        }
        descriptionListeners.add(listener);
    }

    public void addCareerListener(UserListeners.CareerListener listener) {
        if (careerListeners == null) {
            careerListeners = new ArrayList<>();
        }
        careerListeners.add(listener);
    }

    public void addTasteListener(UserListeners.TasteListener listener) {
        if (tasteListeners == null) {
            tasteListeners = new ArrayList<>();
        }
        tasteListeners.add(listener);
    }

    public void addSchoolListener(UserListeners.SchoolListener listener) {
        if (schoolListeners == null) {
            schoolListeners = new ArrayList<>();
        }
        schoolListeners.add(listener);
    }

    public void addLoginListener(UserListeners.LoginListener listener) {
        if (loginListeners == null) {
            loginListeners = new ArrayList<>();
        }
        loginListeners.add(listener);
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeLoginListener(UserListeners.LoginListener listener) {
        if (loginListeners == null) {
            return;
        }
        loginListeners.remove(listener);
    }

    public void addBlockListener(UserListeners.BlockListener listener) {
        if (blockListeners == null) {
            blockListeners = new ArrayList<>();
        }
        blockListeners.add(listener);
    }

    public void removeBlockListener(UserListeners.BlockListener listener) {
        if (blockListeners == null) {
            return;
        }
        blockListeners.remove(listener);
    }

    /**
     * Gets a server-side id for this device. The callback receives "" when an id already exists or
     * was obtained, and null when the request fails.
     */
    public void initUserId(final boolean force, final ResultCallback<String> callback) {
        Logger.debug("devlog", "initUserId:");

        // When an id is already present, a profile sync starts; it runs asynchronously and does
        // not hold up the checks below.
        if (getUserId() != 0) {
            syncUser(null);
        }

        // Already identified and logged in, so nothing is requested.
        if (getUserId() != 0 && isLogined()) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }

        // && binds tighter than ||, so this returns when the call is not forced and no activity is
        // available, or when an id exists. After the check above, an existing id here means an id
        // without a login.
        if (!force && AppInfo.activity == null || getUserId() != 0) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }

        // Prefers the IMEI; an empty result falls back to the MAC address.
        AppInfo.requestImei(new ResultCallback<String>() {
            @Override
            public void onResult(String imei) {
                if (TextHelper.isEmpty(imei)) {
                    Logger.debug("devlog", "获取IMEI失败：");
                    initUserIdByMac(callback);
                } else {
                    // org.json's parser accepts single-quoted strings, so this text parses into an
                    // object with an "imei" field.
                    String requestJsonString = "{'imei':'" + imei + "'}";
                    Logger.debug("devlog", "获取IMEI成功：" + imei);
                    requestUserId(requestJsonString, callback);
                }
            }
        });
    }

    /**
     * Builds a request keyed by "mac", sending a null or empty MAC as an empty string; org.json
     * also accepts the unquoted key.
     */
    private void initUserIdByMac(final ResultCallback<String> callback) {
        String mac = AppInfo.getMacAddress();
        Logger.debug("devlog", "获取Mac地址：" + mac);
        String requestJsonString = "{mac:'" + (TextUtils.isEmpty(mac) ? "" : mac) + "'}";

        requestUserId(requestJsonString, callback);
    }

    /**
     * Adds channel, version name and version code to the device identifier and posts it, passing 3
     * to postRetry. If the request string cannot be parsed, the exception is printed and the
     * callback is not invoked.
     */
    private void requestUserId(String requestJsonString, final ResultCallback<String> callback) {
        try {
            JSONObject json = new JSONObject(requestJsonString);
            json.put("channel", WaApplication.getInstance().getResources().getString(R.string.channel));
            json.put("version", AppInfo.getVersionName());
            json.put("version_code", AppInfo.getVersionCode());
            Logger.debug("devlog", "请求参数：" + json.toString());

            HttpHelper.postRetry("http://api.service.example/user/init", json.toString(), 3, new HttpHelper.ResultCallback() {
                @Override
                public void onResult(Exception error, String responseBody) {
                    // Transport errors and empty bodies both report null to the caller.
                    if ((error != null) || (TextUtils.isEmpty(responseBody))) {
                        Logger.debug("devlog", "数据异常");
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        int errNo = json.getInt("err_no");
                        // err_no 0 means success, and "result" then holds the new integer id; any
                        // other err_no reports null.
                        if (errNo == 0) {
                            int uid = json.getInt("result");
                            // inLogin false, so a logged-in user's user-id observers are notified;
                            // the analytics sign-in, topic refresh and device upload then follow
                            // with the new id.
                            setUserId(uid, false);
                            MobclickAgent.onProfileSignIn(uid + "");
                            TopicRecommender.getInstance().refresh();
                            uploadDeviceInfo(uid);
                            if (callback != null) {
                                callback.onResult("");
                            }
                        } else if (callback != null) {
                            callback.onResult(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects device identifiers into a nested object, stored under "device_info" as a JSON
     * string rather than as an object. Any exception while collecting is swallowed, so the fields
     * gathered before the failure are still sent.
     */
    public void uploadDeviceInfo(long uid) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            JSONObject device_info = new JSONObject();

            device_info.put("brand", DeviceUtils.getBrand());
            device_info.put("model", DeviceUtils.getModel());
            device_info.put("android_id", DeviceUtils.getAndroidId(context));
            device_info.put("android_serial", DeviceUtils.getSerial());
            device_info.put("bluetooth", DeviceUtils.getBluetoothAddress(context));
            device_info.put("wifi_info", DeviceUtils.getWifiInfo(context));
            device_info.put("wifi_ssid", DeviceUtils.getWifiSsid(context));
            device_info.put("IMEI", DeviceUtils.getImei(context));
            device_info.put("phone_num", DeviceUtils.getPhoneNumber(context));
            device_info.put("wifi_mac", AppInfo.getMacAddress());
            device_info.put("umeng", AccountSession.getUmengInfo(context));

            object.put("device_info", device_info.toString());
        } catch (Exception e) {
        }

        try {
            // The body goes through BodyEncoder before posting. Only a response whose err_no is 0
            // marks the upload in AppUser; errors, null responses and unparsable bodies leave the
            // flag as it was.
            HttpHelper.post2("http://api.service.example/profile/user/device_info/post",
                    BodyEncoder.encode(object.toString()), new HttpHelper.ResultCallback() {
                        @Override
                        public void onResult(Exception e, String response) {
                            if (e != null || response == null) {
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getInt("err_no") == 0) {
                                    AppUser.setDeviceInfoUploaded(true);
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Touched only by reset, which clears and then nulls it together with handler and runnable.
     */
    private List<Object> pendingItems;

    private Handler handler;
    private Runnable runnable;
    /**
     * Modal popup callback that keeps the adapter's default touch handling.
     */
    private PopupManager.PopupCallback defaultTouchListener = new PopupManager.PopupAdapterCallback() {
        public boolean isModal() {
            return true;
        }

        public void onDismiss() {
            super.onDismiss();
        }
    };

    /**
     * Modal popup callback that hands touches to the root view when it is a PopupTouchView and
     * otherwise reports them as not handled.
     */
    private PopupManager.PopupCallback hgTouchListener = new PopupManager.PopupAdapterCallback() {
        public boolean onTouch(boolean isTouchInside, MotionEvent event, View rootContainer) {
            if ((rootContainer instanceof PopupTouchView)) {
                return ((PopupTouchView) rootContainer).handleTouch(isTouchInside, event, rootContainer);
            }
            return false;
        }

        public boolean isModal() {
            return true;
        }

        public void onDismiss() {
            super.onDismiss();
        }
    };

    /**
     * Records the x position on down and move events; returning false leaves every event
     * unconsumed.
     */
    private PopupManager.PopupCallback touchXTracker = new PopupManager.PopupAdapterCallback() {
        float lastX;

        public boolean onTouch(boolean isTouchInside, MotionEvent event, View rootContainer) {
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastX = x;
                    break;
            }
            return false;
        }

        public boolean isModal() {
            return true;
        }

        public void onDismiss() {
            super.onDismiss();
        }
    };

    /**
     * Result codes: -3 for a null, empty or one-character name, with no request made; -1 for a
     * transport failure or a server err_msg; 0 on success. Example: "A" gives -3, while "Al" is
     * posted.
     */
    public void updateName(final String newName, final ResultCallback<Integer> callback) {
        if (!JsonUtils.isEmpty(newName) && newName.length() >= 2) {
            postName(newName, new HttpHelper.ResultCallback() {
                public void onResult(Exception error, String responseBody) {
                    if ((error != null) || (responseBody == null)) {
                        callback.onResult(-1);
                        return;
                    }
                    // errMsg stays empty when the body has no "result" object or fails to parse,
                    // and an empty errMsg counts as success below.
                    String errMsg = new String();
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        JSONObject resultObject = jsonObject.optJSONObject("result");
                        if (resultObject != null) {
                            errMsg = resultObject.optString("err_msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A non-empty err_msg is shown as a toast, and the local name is kept.
                    if (errMsg.length() > 0) {
                        AppContext.getInstance().showToast(errMsg);
                        callback.onResult(-1);
                        return;
                    } else {
                        // The caller's callback runs before userInfo and the nickname preference
                        // are updated, so reading the name inside it still gives the old value;
                        // name listeners then receive the new name.
                        callback.onResult(0);
                        userInfo.setName(newName);
                        setNickname(newName);
                        if (nameListeners.size() != 0) {
                            for (UserListeners.NameListener listener : nameListeners) {
                                listener.onChanged(newName);
                            }
                        }
                    }
                }
            });
        } else {
            callback.onResult(-3);
        }
    }

    /**
     * Sends the uid and "descr", and success also needs JsonUtils.isResponseValid. On success
     * userInfo is updated before the callback gets 0, and then description listeners are told.
     * Failure gives -1 and leaves userInfo unchanged.
     */
    public void updateDescription(final String newDescription, final ResultCallback<Integer> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("descr", newDescription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postDescription(json.toString(), new HttpHelper.ResultCallback() {
            public void onResult(Exception error, String responseBody) {
                if ((error != null) || (responseBody == null) || !JsonUtils.isResponseValid(responseBody)) {
                    callback.onResult(-1);
                    return;
                }
                userInfo.setDescription(newDescription);
                callback.onResult(0);
                for (UserListeners.DescriptionListener listener : descriptionListeners) {
                    listener.onChanged(newDescription);
                }
            }
        });
    }

    /**
     * Same flow as updateDescription, but the request carries only the career id; the full model
     * is what userInfo stores and career listeners receive.
     */
    public void updateCareer(final WaOccupationModel newCareer, final ResultCallback<Integer> callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("career_id", newCareer.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postCareer(json.toString(), new HttpHelper.ResultCallback() {
            public void onResult(Exception error, String responseBody) {
                if ((error != null) || (responseBody == null) || !JsonUtils.isResponseValid(responseBody)) {
                    callback.onResult(-1);
                    return;
                }
                userInfo.setCareer(newCareer);
                callback.onResult(0);
                for (UserListeners.CareerListener listener : careerListeners) {
                    listener.onChanged(newCareer);
                }
            }
        });
    }

    /**
     * Sends topic names, not ids, as a JSON array under "taste", through postDirect. The given
     * list is what userInfo and the taste listeners receive. Example: topics named "music" and
     * "film" send ["music","film"].
     */
    public void updateTaste(final List<TopicModel> tastes, final ResultCallback<Integer> callback) {

        JSONArray jsonArray = new JSONArray();
        for (TopicModel taste : tastes) {
            jsonArray.put(taste.name);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("taste", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postTaste(json.toString(), new HttpHelper.ResultCallback() {
            public void onResult(Exception error, String responseBody) {
                if ((error != null) || (responseBody == null) || !JsonUtils.isResponseValid(responseBody)) {
                    callback.onResult(-1);
                    return;
                }
                userInfo.setTastes(tastes);
                callback.onResult(0);
                for (UserListeners.TasteListener listener : tasteListeners) {
                    listener.onChanged(tastes);
                }
            }
        });
    }

    /**
     * Same flow as updateDescription, with a "school" field.
     */
    public void updateSchool(final String school, final ResultCallback<Integer> callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("school", school);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSchool(json.toString(), new HttpHelper.ResultCallback() {
            public void onResult(Exception error, String responseBody) {
                if ((error != null) || (responseBody == null) || !JsonUtils.isResponseValid(responseBody)) {
                    callback.onResult(-1);
                    return;
                }
                userInfo.setSchool(school);
                callback.onResult(0);
                for (UserListeners.SchoolListener listener : schoolListeners) {
                    listener.onChanged(school);
                }
            }
        });
    }

    /**
     * Posts the birthday value as given; success only reports 0 and changes no local state and
     * calls no listeners.
     */
    public void updateBirthday(final long birthday, final ResultCallback<Integer> callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("birthday", birthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postBirthday(json.toString(), new HttpHelper.ResultCallback() {
            public void onResult(Exception error, String responseBody) {
                if ((error != null) || (responseBody == null) || !JsonUtils.isResponseValid(responseBody)) {
                    callback.onResult(-1);
                    return;
                }
                callback.onResult(0);
            }
        });
    }

    /**
     * Like updateBirthday: posts the gender string and reports 0 or -1 without touching userInfo.
     */
    public void updateGender(final String gender, final ResultCallback<Integer> callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postGender(json.toString(), new HttpHelper.ResultCallback() {
            public void onResult(Exception error, String responseBody) {
                if ((error != null) || (responseBody == null) || !JsonUtils.isResponseValid(responseBody)) {
                    callback.onResult(-1);
                    return;
                }
                callback.onResult(0);
            }
        });
    }

    /**
     * The profile name from userInfo, which updateUserInfo also stores as the nickname.
     */
    public String getUserIdentifier() {
        return userInfo.getName();
    }

    public String getAvatarForDisplay() {
        return getAvatarUrl();
    }

    /**
     * Builds its own body from the current id and the new name; the other post helpers send a body
     * the caller has already prepared.
     */
    public void postName(String newName, HttpHelper.ResultCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", getUserId());
            object.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.post2("http://api.service.example/profile/user/name/post", object.toString(), callback);
    }

    public void postCareer(String newCareer, HttpHelper.ResultCallback callback) {
        HttpHelper.post2("http://api.service.example/profile/user/career/post", newCareer, callback);
    }

    /**
     * Uses postDirect, where the other profile posts use post2.
     */
    public void postTaste(String newTaste, HttpHelper.ResultCallback callback) {
        HttpHelper.postDirect("http://api.service.example/profile/user/taste/post", newTaste, callback);
    }

    public void postDescription(String newDescription, HttpHelper.ResultCallback callback) {
        HttpHelper.post2("http://api.service.example/profile/user/desc/post", newDescription, callback);
    }

    public void postSchool(String newSchool, HttpHelper.ResultCallback callback) {
        HttpHelper.post2("http://api.service.example/profile/user/school/post", newSchool, callback);
    }

    public void postBirthday(String newBirthday, HttpHelper.ResultCallback callback) {
        HttpHelper.post2("http://api.service.example/user/app/update/birthday", newBirthday, callback);
    }

    public void postGender(String newBirthday, HttpHelper.ResultCallback callback) {
        HttpHelper.post2("http://api.service.example/user/app/update/gender", newBirthday, callback);
    }

    /**
     * Clears login state in an order that keeps setUserId quiet. logined is set false first, so
     * setUserId(0) sees isLogined() as false and skips the user-id observers, and a change to 0
     * never counts as a switch, so login observers are not called either. loginedByAction is left
     * as it is, and login listeners then get -1.
     */
    public void logout() {
        // Third-party logout runs only when the current userInfo has a non-empty avatar id, the
        // field updateAvatar sets.
        if (!TextUtils.isEmpty(userInfo.getAvatarId())) {
            ThirdPartyAccount.getInstance().logout();
        }
        logined.set(Boolean.valueOf(false));
        userPrefs.set("");
        setNickname("");
        setAvatar("");
        setUserId(0, false);
        userInfo = new UserInfo();
        for (UserListeners.LoginListener listener : loginListeners) {
            listener.onChanged(-1);
        }
    }

    /**
     * Shows the login dialog with no completion callback.
     */
    public void showLoginPage() {
        showLoginWithCallback(null);
    }

    /** Shows the sign-in dialog; while one is shown, a second prompt keeps it rather than stacking another. */
    public LoginView showLoginWithCallback(SimpleCallback j) {
        LoginView loginView = ViewTools.findFirstOfClass(AppContext.getInstance().rootView, LoginView.class);
        // LoginView.callback is static and set only when a new view is created; if one is already
        // showing, it keeps its earlier callback and j is not stored.
        if (loginView == null) {
            loginView = new LoginView(context);
            LoginView.callback = j;
            AppContext.getInstance().showDialog(loginView, null);
        }
        return loginView;
    }

    /**
     * Shows a user card built from the given JSON as a popup with the adapter's default callback.
     */
    public void showUserCard(JSONObject userCardJson) {
        UserCardView userCardView = new UserCardView(context, userCardJson);
        AppContext.getInstance().showPopup(userCardView, new PopupManager.PopupAdapterCallback());
    }

    public void onDestroy() {
    }

    /**
     * Empties every listener list except backgroundListeners, which stays populated. The lists
     * remain non-null, so the add methods keep working after a reset.
     */
    public void reset() {
        if (pendingItems != null) {
            pendingItems.clear();
        }
        tokenListeners.clear();
        avatarListeners.clear();
        nameListeners.clear();
        descriptionListeners.clear();
        careerListeners.clear();
        tasteListeners.clear();
        schoolListeners.clear();
        loginListeners.clear();
        blockListeners.clear();
        loginObservers.clear();
        userIdObservers.clear();

        pendingItems = null;
        handler = null;
        runnable = null;
    }

    /**
     * completion runs synchronously in both branches. Because syncUser is asynchronous, completion
     * runs before the sync result arrives. The sync is skipped when there is no id or the user is
     * already logged in.
     */
    public void initUserInfo(boolean inStart, DelayedTask completion) {
        Logger.debug("devlog", "initUserInfo:");

        if (getUserId() == 0 || isLogined()) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        syncUser(null);

        if (completion != null) {
            completion.run();
        }
    }

    /**
     * Holds the raw profile JSON written by updateUserInfo and emptied by logout; initialized here
     * so the constructor body can read it.
     */
    private BooleanPreference userPrefs = new BooleanPreference(WaApplication.appContext, "user_info", 0, "");
    /**
     * Despite the type name, these preferences hold ints, strings and booleans, as declared in the
     * constructor.
     */
    private BooleanPreference userId;
    private BooleanPreference userNickname;
    private BooleanPreference userAvatar;
    private BooleanPreference logined;
    private BooleanPreference loginedByAction;
    private BooleanPreference autoPlayGif;
    private BooleanPreference bigBang;
    private BooleanPreference showSplash;
    private BooleanPreference newUser;

    private ArrayList<UserListeners.TokenListener> tokenListeners;
    private ArrayList<UserListeners.AvatarListener> avatarListeners;
    private ArrayList<UserListeners.NameListener> nameListeners;
    private ArrayList<UserListeners.DescriptionListener> descriptionListeners;
    private ArrayList<UserListeners.CareerListener> careerListeners;
    private ArrayList<UserListeners.TasteListener> tasteListeners;
    private ArrayList<UserListeners.SchoolListener> schoolListeners;
    private ArrayList<UserListeners.LoginListener> loginListeners;
    private ArrayList<UserListeners.BlockListener> blockListeners;

    /**
     * Never null: it starts blank and is only ever replaced by a new UserInfo.
     */
    private UserInfo userInfo = new UserInfo();

    /**
     * Both lists are deduplicated by their add methods; userIdObservers receive the current id,
     * and loginObservers the new id after a switch.
     */
    private ArrayList<ResultCallback<Integer>> userIdObservers;
    private ArrayList<ResultCallback<Integer>> loginObservers;


    /**
     * updateUserInfo runs with inLogin false, so a logged-in user's user-id observers fire before
     * login listeners get 0; the lab tracker and talk manager are refreshed afterwards.
     */
    public void onLoginSuccess(JSONObject result) {
        updateUserInfo(result, false);
        AppUser.setLoggedIn(true);
        for (UserListeners.LoginListener listener : loginListeners) {
            listener.onChanged(0);
        }
        LabTracker.getInstance().refresh();
        WaTalkManager.getInstance().onLogin();
    }

    /**
     * Posts phone and captcha as plain JSON with channel and version fields; the callback receives
     * the raw response and no login state is changed here.
     */
    public void loginWithCaptcha(String phone, String captcha, final HttpHelper.ResultCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("vcode", captcha);
            json.put("channel", WaApplication.getInstance().getResources().getString(R.string.channel));
            json.put("version", AppInfo.getVersionName());
            json.put("version_code", AppInfo.getVersionCode());
            HttpHelper.postRetry("https://api.service.example/user/login/with/captcha", json.toString(), 3, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The password is MD5-hashed, then the whole payload is AES-encoded into "data", and a value
     * from encryptByPublicKey is sent as "sign". The caller's callback handles the response;
     * nothing here updates login state.
     */
    public void loginWithPassword(String phone, String password, final HttpHelper.ResultCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("password", WaCrypto.toMd5(password));
            json.put("channel", WaApplication.getInstance().getResources().getString(R.string.channel));
            json.put("version", AppInfo.getVersionName());
            json.put("version_code", AppInfo.getVersionCode());

            JSONObject requestJSON = new JSONObject();
            requestJSON.put("data", WaCrypto.aesEncode(context, json.toString()));
            requestJSON.put("sign", WaCrypto.encryptByPublicKey(new String("MVcyYTNuNHQ1ZDZhN3Q4YQ").getBytes()));
            Logger.debug("devlog", "login info:" + requestJSON.toString());

            HttpHelper.postRetry("https://api.service.example/user/app/login/with/password", requestJSON.toString(), 3, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds channel and version fields to the caller's JSON object in place before posting it.
     */
    public void thirdPartyLogin(JSONObject json, final HttpHelper.ResultCallback callback) {
        try {
            json.put("channel", WaApplication.getInstance().getResources().getString(R.string.channel));
            json.put("version", AppInfo.getVersionName());
            json.put("version_code", AppInfo.getVersionCode());
            HttpHelper.postRetry("https://api.service.example/user/third/party/login", json.toString(), 3, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wrapping as loginWithPassword; it also sends the current uid, which is 0 when none has
     * been assigned.
     */
    public void registerWithCaptcha(String phone, String password, String captcha, final HttpHelper.ResultCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", getUserId());
            json.put("phone", phone);
            json.put("password", WaCrypto.toMd5(password));
            json.put("captcha", captcha);
            json.put("channel", WaApplication.getInstance().getResources().getString(R.string.channel));
            json.put("version", AppInfo.getVersionName());
            json.put("version_code", AppInfo.getVersionCode());

            JSONObject requestJSON = new JSONObject();
            requestJSON.put("data", WaCrypto.aesEncode(context, json.toString()));
            requestJSON.put("sign", WaCrypto.encryptByPublicKey(new String("MVcyYTNuNHQ1ZDZhN3Q4YQ").getBytes()));
            Logger.debug("devlog", "register info:" + requestJSON.toString());

            HttpHelper.postRetry("https://api.service.example/user/app/register", requestJSON.toString(), 3, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the caller's JSON unchanged, without channel or version fields.
     */
    public void bindAccount(JSONObject json, final HttpHelper.ResultCallback callback) {
        HttpHelper.postRetry("https://api.service.example/user/bind", json.toString(), 3, callback);
    }

    /**
     * Sends only the phone and the action string naming the flow the code is requested for.
     */
    public void requestCaptcha(String phone, String action, final HttpHelper.ResultCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("action", action);
            HttpHelper.postRetry("http://api.service.example/user/vcode/get", json.toString(), 3, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action "reset" and the current uid; unlike resetPassword, it adds no channel or
     * version fields.
     */
    public void modifyPassword(String phone, String password, String captcha, final HttpHelper.ResultCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", getUserId());
            json.put("phone", phone);
            json.put("password", WaCrypto.toMd5(password));
            json.put("captcha", captcha);
            json.put("action", "reset");

            JSONObject requestJSON = new JSONObject();
            requestJSON.put("data", WaCrypto.aesEncode(context, json.toString()));
            requestJSON.put("sign", WaCrypto.encryptByPublicKey(new String("MVcyYTNuNHQ1ZDZhN3Q4YQ").getBytes()));
            Logger.debug("devlog", "modify password info:" + requestJSON.toString());

            HttpHelper.postRetry("https://api.service.example/user/app/modify/password", requestJSON.toString(), 3, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifies the account by phone only, with no uid.
     */
    public void resetPassword(String phone, String password, String captcha, final HttpHelper.ResultCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("password", WaCrypto.toMd5(password));
            json.put("captcha", captcha);
            json.put("channel", WaApplication.getInstance().getResources().getString(R.string.channel));
            json.put("version", AppInfo.getVersionName());
            json.put("version_code", AppInfo.getVersionCode());

            JSONObject requestJSON = new JSONObject();
            requestJSON.put("data", WaCrypto.aesEncode(context, json.toString()));
            requestJSON.put("sign", WaCrypto.encryptByPublicKey(new String("MVcyYTNuNHQ1ZDZhN3Q4YQ").getBytes()));
            Logger.debug("devlog", "reset password info:" + requestJSON.toString());

            HttpHelper.postRetry("https://api.service.example/user/app/reset/password", requestJSON.toString(), 3, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile and applies it with updateUserInfo(result, true). A transport error or
     * empty body shows a toast and never calls outCallback. A non-zero err_no skips the update but
     * still passes the response to outCallback, and a parse error calls neither.
     */
    public void syncUser(final HttpHelper.ResultCallback outCallback) {
        requestSync(new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                if ((e != null) || (TextUtils.isEmpty(response))) {
                    AppContext.getInstance().showToast("同步信息失败");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int errNo = json.getInt("err_no");
                    if (errNo == 0) {
                        Logger.debug("devlog", "UserInfo=" + response);
                        JSONObject result = json.getJSONObject("result");
                        // inUserSync true, so setUserId skips the synced flag and the user-id
                        // observers.
                        updateUserInfo(result, true);
                    }
                    if (outCallback != null) {
                        outCallback.onResult(e, response);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * A GET with uid, channel and version in the query string; 3 and 0 are passed to getWithRetry.
     */
    private void requestSync(HttpHelper.ResultCallback callback) {
        String url = "http://api.service.example/user/sync?uid=" + getUserId();
        url = url + "&channel=" + WaApplication.getInstance().getResources().getString(R.string.channel) + "&version=" + AppInfo.getVersionName() + "&version_code=" + AppInfo.getVersionCode();
        HttpHelper.getWithRetry(url, 3, callback, 0);
    }

    /**
     * Fetches any user's record by id and hands the raw response to the caller without changing
     * local state.
     */
    public void fetchUser(int targetUserId, final HttpHelper.ResultCallback callback) {
        String url = "http://api.service.example/user/get?uid=" + targetUserId;
        HttpHelper.getWithRetry(url, 3, callback, 0);
    }

    /**
     * A null token is ignored. The token is stored first; listeners then run at once, or later
     * through AppContext.post when delay is true, seeing whatever tokenListeners holds at that
     * time.
     */
    public void updateAccessToken(final String token, boolean delay) {
        if (token == null) {
            return;
        }
        userInfo.setToken(token);
        if (!delay) {
            for (UserListeners.TokenListener listener : tokenListeners) {
                listener.onChanged(token);
            }
            return;
        }

        AppContext.getInstance().post(new DelayedTask() {
            public void execute() {
                for (UserListeners.TokenListener listener : tokenListeners) {
                    listener.onChanged(token);
                }
            }
        });
    }

    /**
     * Stores the value as the avatar id, the field logout checks before third-party logout;
     * listeners are always notified later through AppContext.post.
     */
    public void updateAvatar(final String avatar) {
        if (avatar == null) {
            return;
        }
        userInfo.setAvatarId(avatar);
        AppContext.getInstance().post(new DelayedTask() {
            public void execute() {
                for (UserListeners.AvatarListener listener : avatarListeners) {
                    listener.onChanged(avatar);
                }
            }
        });
    }

    public void addTokenListener(UserListeners.TokenListener listener) {
        if (tokenListeners == null) {
            tokenListeners = new ArrayList<>();
        }
        tokenListeners.add(listener);
    }

    public void addAvatarListener(UserListeners.AvatarListener listener) {
        if (avatarListeners == null) {
            avatarListeners = new ArrayList<>();
        }
        avatarListeners.add(listener);
    }

    /**
     * Final and not cleared by reset, so its listeners persist. updateBackground stores nothing
     * and only passes the value to them.
     */
    private final ArrayList<UserListeners.BackgroundListener> backgroundListeners = new ArrayList<>();

    public void addBackgroundListener(UserListeners.BackgroundListener listener) {
        backgroundListeners.add(listener);
    }

    public void updateBackground(String background) {
        for (UserListeners.BackgroundListener listener : backgroundListeners) {
            listener.onChanged(background);
        }
    }

    /**
     * Reads the preference created with default false; nothing in this class writes it.
     */
    public boolean isBigBang() {
        return bigBang.getBoolean();
    }


    /**
     * unblock picks the endpoint and the success toast. Network errors, a null response, and a
     * missing or non-zero err_no (a missing one defaults to -1) end without any message. On
     * success, listeners get true after a block and false after an unblock.
     */
    public void blockUser(final boolean unblock, int targetId) {
        String message = "拉黑成功";
        String api = "http://api.service.example/arena/room/private/user/block";
        if (unblock) {
            api = "http://api.service.example/arena/room/private/user/unblock";
            message = "取消拉黑成功";
        }
        final String toast = message;
        JSONObject object = new JSONObject();

        try {
            object.put("uid", getUserId());
            object.put("targetId", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpHelper.post2(api, object.toString(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                if ((e != null) || (response == null)) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int errNo = json.optInt("err_no", -1);
                    if (errNo != 0) {
                        return;
                    }
                    AppContext.getInstance().showToast(toast);

                    if (blockListeners != null) {
                        for (UserListeners.BlockListener listener : blockListeners) {
                            listener.onChanged(!unblock);
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets a dark status bar, then opens a modal popup whose touches go to the view when it is a
     * PopupTouchView, the same delegation hgTouchListener uses.
     */
    public void showUserHome() {
        ExcludedView excludedView = AppContext.getInstance().getExcludedView();
        excludedView.setIphoneStatusBarDark(true);

        FansGroupMember fansMember = new FansGroupMember(context);
        AppContext.getInstance().showPopup(fansMember, new PopupManager.PopupAdapterCallback() {
            public boolean onTouch(boolean isTap, MotionEvent event, View view) {
                if ((view instanceof PopupTouchView)) {
                    return ((PopupTouchView) view).handleTouch(isTap, event, view);
                }
                return false;
            }

            public boolean isModal() {
                return true;
            }

            public void onDismiss() {
                super.onDismiss();
            }
        });
    }

    /**
     * Skips a listener already registered, compared by equals.
     */
    public void addUserIdObserver(ResultCallback<Integer> listener) {
        if (userIdObservers.contains(listener)) {
            return;
        }
        userIdObservers.add(listener);
    }

    /**
     * Each observer receives getUserId(), which prefers the AccountSession id over the stored one.
     */
    public void notifyUserIdObservers() {
        for (ResultCallback<Integer> listener : userIdObservers) {
            listener.onResult(getUserId());
        }
    }

    /**
     * Null or empty input sends nothing. Topic ids are joined with commas and posted with a null
     * callback, so the outcome is not observed. Example: ids "7" and "9" give "7,9"; with ids ""
     * and "9", the empty first id leaves key empty, and the result is "9".
     */
    public void followTopics(final ArrayList<TopicModel> topics, boolean bReset) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        int uid = getInstance().getUserId();

        JSONObject json = new JSONObject();

        String key = "";
        for (TopicModel topic : topics) {
            if (TextUtils.isEmpty(key)) {
                key = topic.id;
            } else {
                key = key + "," + topic.id;
            }
        }
        try {
            json.put("uid", uid);
            json.put("topics", key);
            json.put("reset", bReset);
            HttpHelper.post2("http://api.service.example/topic/user/follow/multi", json.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the bot loaded by openUserBotWithFlag.
     */
    public interface BotCallback {
        void onResult(BotResult bot);
    }

    /**
     * Delegates with directOpen false.
     */
    public void openUserBot(Context context, int userId, final Object target, final BotCallback callback) {
        openUserBotWithFlag(context, userId, target, callback, false);
    }

    /**
     * Loads under the key "userbot_" plus the id and delivers a result only when the returned tag
     * equals that key. The owner tag is the hex identity hash of target, which ties the load to
     * that object. onFailed is empty, so the callback is never called on failure.
     */
    public void openUserBotWithFlag(Context context, final int userId, final Object target, final BotCallback callback, boolean directOpen) {
        final String key = "userbot_" + userId;
        BotLoader.with(context)
                .key(key)
                .direct(directOpen)
                .load(new BotLoader.Callback() {
                    @Override
                    public void onLoaded(String tag, BotResult bot) {
                        if (tag != null && tag.equals(key))
                            callback.onResult(bot);
                    }

                    @Override
                    public String getOwnerTag() {
                        return Integer.toHexString(System.identityHashCode(target));
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Does nothing in silent mode. Otherwise it fetches the user's own group and, for a recently
     * created one, closes all popups and shows a confirm dialog with a centred title and message.
     */
    public void showFansGroupCongrats(final Context context) {
        AppContext.getInstance();
        if (AppContext.silentMode) {
            return;
        }
        FansGroupManager.getInstance().getMyGroup(new ResultCallback<FansGroupModel>() {
            @Override
            public void onResult(FansGroupModel result) {
                // A null group shows nothing.
                if (result == null) return;
                // only congratulate within a day of the group's creation
                if (System.currentTimeMillis() - result.createTime > 86400000) {
                    // Example: a group created 25 hours ago gives 90,000,000 ms, over the limit,
                    // so the method returns here; one created 10 hours ago gives 36,000,000 ms and
                    // goes on to the dialog.
                    return;
                }
                AppContext.getInstance().closeAllPopups();
                LinearLayout rootLayout = new LinearLayout(context);
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(context);
                title.setText("恭喜");
                title.setTextSize(20);
                title.getPaint().setFakeBoldText(true);

                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.gravity = Gravity.CENTER;
                rootLayout.addView(title, titleParams);

                TextView message = new TextView(context);
                message.setText("你的圈子已建立");
                message.setTextSize(20);

                LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                messageParams.gravity = Gravity.CENTER;
                rootLayout.addView(message, messageParams);

                final ConfirmDialog dialog = new ConfirmDialog(context);
                // The action button only dismisses the dialog; the dialog callbacks passed below
                // do nothing.
                dialog.getActionButton().setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(rootLayout);
                AppContext.getInstance().showDialog(dialog, new PopupDialog.DialogCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

}
