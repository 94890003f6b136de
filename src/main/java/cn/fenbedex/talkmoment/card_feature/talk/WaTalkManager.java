package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;
import cn.fenbedex.talkmoment.chat.group.ChatGroupPage;

import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * The talks of the signed-in user (group discussions, private chats, system messages): loaded from
 * the server, merged with the read times and pins stored in SQLite, and handed to the talk list
 * pinned first, newest first.
 */
public class WaTalkManager implements WaTalkListener {

    static final String LIST_URL = "http://api.service.example/talk/user/list";
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_PRIVATE = 2;
    public static final int TYPE_GROUP = 5;

    private static WaTalkManager instance;

    private final ArrayList<WaTalkModel> mTalks = new ArrayList<>();
    private final HashMap<Integer, WaTalkModel> mCardModels = new HashMap<>();
    private WaTalkListCallback mCallback;

    public static synchronized WaTalkManager getInstance() {
        if (instance == null) {
            instance = new WaTalkManager();
        }
        return instance;
    }

    private WaTalkManager() {
        EventDispatcher.getInstance().setListener(this);
    }

    @Override
    public void attach(WaTalkListCallback callback) {
        mCallback = callback;
        if (!mTalks.isEmpty()) {
            callback.setTalkModels(new ArrayList<>(mTalks));
        }
        reload();
    }

    public void onLogin() {
        mTalks.clear();
        mCardModels.clear();
        reload();
    }

    /**
     * The model of a notification card, with its stored read time.
     */
    public WaTalkModel getCardModel(int type) {
        WaTalkModel model = mCardModels.get(type);
        if (model == null) {
            model = restore("notification_" + type, type);
            model.mName = "notification_" + type;
            mCardModels.put(type, model);
        }
        return model;
    }

    private static WaTalkModel restore(String roomId, int type) {
        List<WaTalkModel> stored = WaTalkModel.query(roomId, type);
        WaTalkModel model = stored.isEmpty() ? new WaTalkModel() : stored.get(0);
        model.mRoomId = roomId;
        model.mType = type;
        return model;
    }

    /**
     * Loads the talks again and hands them to the list.
     */
    public void reload() {
        if (AppUser.getUserId() == 0) {
            deliver(new ArrayList<WaTalkModel>());
            return;
        }
        HttpHelper.get(LIST_URL + "?uid=" + AppUser.getUserId(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                JSONObject result = object == null ? null : object.optJSONObject("result");
                JSONArray list = result == null ? null : result.optJSONArray("list");
                if (list == null) {
                    return;
                }
                ArrayList<WaTalkModel> talks = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        talks.add(parse(item));
                    }
                }
                deliver(talks);
            }
        });
    }

    static WaTalkModel parse(JSONObject item) {
        int type = item.optInt("type");
        WaTalkModel model = restore(item.optString("room_id"), type);
        model.mName = item.optString("name");
        model.mAvatar = item.optString("avatar");
        model.mHost = item.optString("host");
        model.mDesc = item.optString("desc");
        model.mJoined = item.optBoolean("joined");
        model.mCreateTime = item.optLong("created_at");
        model.mLastUpdateTime = item.optLong("last_update_time");
        model.mUnread = item.optInt("unread");
        return model;
    }

    private void deliver(ArrayList<WaTalkModel> talks) {
        sort(talks);
        mTalks.clear();
        mTalks.addAll(talks);
        if (mCallback != null) {
            mCallback.setTalkModels(new ArrayList<>(talks));
        }
    }

    /**
     * Pinned talks first; within each, the newest update first.
     */
    static void sort(List<WaTalkModel> talks) {
        Collections.sort(talks, new Comparator<WaTalkModel>() {
            @Override
            public int compare(WaTalkModel a, WaTalkModel b) {
                if (a.mIsTop != b.mIsTop) {
                    return a.mIsTop ? -1 : 1;
                }
                return Long.compare(b.mLastUpdateTime, a.mLastUpdateTime);
            }
        });
    }

    /**
     * Adds a talk, or moves one that changed, in the list shown.
     */
    public void updateTalk(WaTalkModel model) {
        mTalks.remove(model);
        mTalks.add(model);
        sort(mTalks);
        if (mCallback != null) {
            mCallback.onTalkModelAdded(model);
        }
    }

    static String privateRoomId(int uid) {
        int me = AppUser.getUserId();
        return "user_" + Math.min(me, uid) + "_" + Math.max(me, uid);
    }

    /**
     * The private talk with a user, as known or new.
     */
    public void loadTalk(int kind, ResultCallback callback) {
        for (WaTalkModel model : mTalks) {
            if (model.mType == TYPE_PRIVATE && String.valueOf(kind).equals(model.mHost)) {
                callback.onResult(model);
                return;
            }
        }
        WaTalkModel model = restore(privateRoomId(kind), TYPE_PRIVATE);
        model.mHost = String.valueOf(kind);
        callback.onResult(model);
    }

    /**
     * Opens the private chat with a user.
     */
    public void openChat(Context context, int kind, String name, String avatar) {
        WaTalkModel model = restore(privateRoomId(kind), TYPE_PRIVATE);
        model.mHost = String.valueOf(kind);
        model.mName = name;
        model.mAvatar = avatar;
        model.mLastUpdateTime = System.currentTimeMillis();
        openTalk(context, model);
        updateTalk(model);
    }

    /**
     * Opens a talk of the list and marks it read.
     */
    public void openTalk(Context context, WaTalkModel model) {
        if (model.mType == TYPE_GROUP) {
            AppContext.getInstance().pushPage(new ChatGroupPage(context, model.mRoomId, model.mName, 0));
        } else {
            ChatRoomManager.getInstance().openRoom(context, model.mRoomId, model.mName);
        }
        model.updateReadTime();
    }

    public void release() {
        mTalks.clear();
        mCardModels.clear();
        mCallback = null;
    }
}
