/*
 * Holds one fan group's data as public fields and offers two separate notification paths:
 * java.util.Observable observers fired by notifyChanged, and a list of ColorCallback listeners fed
 * by notifyCountChanged, notifyTotalChanged and syncCounters. The membership and host checks read
 * the raw hostInfo and auditors JSON. copyFrom refreshes a subset of fields in place, which is how
 * FansGroupList updates models it already holds. toJson and parseJson convert another subset to
 * and from a JSON string.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkModel;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ColorCallback;
import unnamed.FeedItem;
import unnamed.ThemeModel;

public class FansGroupModel extends Observable implements FeedItem {

    public String groupName;

    public String groupId;

    public String avatarUrl;

    public String backgroundUrl;

    public String description;

    public int totalCount;

    public int memberCount;

    public int memberSize;

    public JSONObject hostInfo;

    public WaUserInfoModel hostUser;

    public String visibleState;

    public String membersVisibility;

    public String joinedVisibility;

    public boolean isVerified;

    public String category;

    public int role;

    public int level;

    public String title;

    public String topic;

    /**
     * The value -1 means unset; getSortValue then falls back to createTime.
     */
    public long sortValue = -1;

    public boolean isRead;

    public JSONArray auditors;

    public JSONArray members;

    public int kind;

    public int status;

    public WaUserInfoModel adminUser;

    public JSONArray tags;

    public long createTime;

    public int flags;

    public boolean isSearchable;

    public JSONArray extras;

    public int sortOrder;

    public boolean isPinned;

    public boolean isJoined;

    private ArrayList<ColorCallback> changeListeners;

    public boolean isSelected;

    public boolean showAction;

    public ThemeModel unreadState = new ThemeModel();

    public WaTalkModel talkModel;

    public WaTopicTipModel topicTip;

    /**
     * setChanged must come first, or Observable.notifyObservers notifies no one.
     */
    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public boolean hasHost() {
        // optInt with a default of 0 makes a missing or non-numeric uid count as no host.
        return hostInfo != null && hostInfo.optInt("uid", 0) != 0;
    }

    public boolean isCurrentUserAuditor() {
        return isAuditor(AppUser.getCurrentUserId());
    }

    /**
     * Every auditors entry is compared. A non-object entry gives false.
     */
    public boolean isAuditor(int uid) {
        if (auditors == null || auditors.length() == 0) {
            return false;
        }

        try {
            for (int i = 0; i < auditors.length(); i++) {
                if (new WaUserInfoModel(auditors.getJSONObject(i)).getUserId() == uid) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean hasMember(int uid) {
        // these user ids always count as members
        if (uid == 15280 || uid == 18059 || uid == 10954) {
            return true;
        }

        if (auditors == null || auditors.length() == 0) {
            return false;
        }

        // Unlike isAuditor, an entry without a readable uid is skipped by the inner catch, and the
        // scan continues through every entry with no early return.
        boolean isMember = false;

        try {
            for (int i = 0; i < auditors.length(); i++) {
                try {
                    JSONObject auditor = auditors.getJSONObject(i);
                    int member = auditor.getInt("uid");
                    if (member == uid) {
                        isMember = true;
                    }
                } catch (JSONException e) {

                }
            }
        } catch (Exception e1) {

        }

        return isMember;
    }

    public boolean isCurrentUserHost() {
        return isHost(AppUser.getCurrentUserId());
    }

    public boolean isHost(int uid) {
        // Both host fields must be set. hostUser's id is checked first and hostInfo's uid second;
        // a hostInfo without an integer uid gives false.
        if (hostInfo == null || hostUser == null) return false;

        if (hostUser.getUserId() == uid) return true;

        try {
            return hostInfo.getInt("uid") == uid;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean isPrivate() {
        // Only the exact string PRIVATE returns true; a null state returns false.
        return visibleState != null && visibleState.equals("PRIVATE");
    }

    @Override
    public long getTime() {
        return createTime;
    }

    @Override
    public long getSortValue() {
        // Example: with sortValue -1 and createTime 1000 this returns 1000; with sortValue 5 it
        // returns 5.
        return sortValue == -1 ? createTime : sortValue;
    }

    public void notifyCountChanged(int count) {
        if (changeListeners == null || changeListeners.isEmpty()) return;

        // Dispatch iterates over a copy, so a callback that adds or clears listeners does not
        // disturb the loop.
        ArrayList<ColorCallback> callbacks = new ArrayList<>(changeListeners);
        for (ColorCallback callback : callbacks) {
            callback.onBgColorChanged(count);
        }
    }

    public void notifyTotalChanged(int count) {
        if (changeListeners == null || changeListeners.isEmpty()) return;

        ArrayList<ColorCallback> callbacks = new ArrayList<>(changeListeners);
        for (ColorCallback callback : callbacks) {
            callback.onFrontColorChanged(count);
        }
    }

    public void addListener(ColorCallback listener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }

        // Null and already registered listeners are ignored, so each callback is notified once per
        // dispatch.
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void clearListeners() {
        if (changeListeners == null) return;

        changeListeners.clear();
    }

    public void syncCounters() {
        if (changeListeners == null || changeListeners.isEmpty()) return;

        ArrayList<ColorCallback> callbacks = new ArrayList<>(changeListeners);
        for (ColorCallback callback : callbacks) {
            // Pushes both values held by unreadState to each listener, through the same callbacks
            // used by notifyCountChanged and notifyTotalChanged.
            callback.onBgColorChanged(unreadState.getBgColor());
            callback.onFrontColorChanged(unreadState.getFrontColor());
        }
    }

    /**
     * groupId is not copied; FansGroupList calls this only after matching groupId. Fields such as
     * tags, kind, sortValue, createTime, unreadState and talkModel keep their current values.
     */
    public void copyFrom(final FansGroupModel subGroup) {
        groupName = subGroup.groupName;
        description = subGroup.description;
        avatarUrl = subGroup.avatarUrl;
        backgroundUrl = subGroup.backgroundUrl;
        totalCount = subGroup.totalCount;
        memberSize = subGroup.memberSize;
        memberCount = subGroup.memberCount;
        isRead = subGroup.isRead;
        role = subGroup.role;
        title = subGroup.title;
        hostInfo = subGroup.hostInfo;
        hostUser = subGroup.hostUser;
        visibleState = subGroup.visibleState;
        auditors = subGroup.auditors;
        adminUser = subGroup.adminUser;
        level = subGroup.level;
        membersVisibility = subGroup.membersVisibility;
        joinedVisibility = subGroup.joinedVisibility;
        isJoined = subGroup.isJoined;
        status = subGroup.status;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // These keys are the ones read back by parseJson.
            jsonObject.put("group", groupId);
            jsonObject.put("name", groupName);
            jsonObject.put("desc", description);
            jsonObject.put("avatar", avatarUrl);
            jsonObject.put("background", backgroundUrl);
            jsonObject.put("total", totalCount);
            jsonObject.put("count", memberCount);
            jsonObject.put("size", memberSize);
            jsonObject.put("host", hostInfo);
            jsonObject.put("visibleState", visibleState);
            jsonObject.put("auditor", auditors);
            jsonObject.put("members_visibility", membersVisibility);
            jsonObject.put("joined_visibility", joinedVisibility);
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    /**
     * The get calls throw on a missing or mistyped key. The catch then leaves that field and every
     * later one unchanged, while fields assigned before it keep their new values. Only group,
     * members_visibility and joined_visibility are optional.
     */
    public void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            groupId = jsonObject.optString("group");
            groupName = jsonObject.getString("name");
            description = jsonObject.getString("desc");
            avatarUrl = jsonObject.getString("avatar");
            backgroundUrl = jsonObject.getString("background");
            membersVisibility = jsonObject.optString("members_visibility");
            joinedVisibility = jsonObject.optString("joined_visibility");
            totalCount = jsonObject.getInt("total");
            memberSize = jsonObject.getInt("size");
            memberCount = jsonObject.getInt("count");
            hostInfo = jsonObject.getJSONObject("host");
            visibleState = jsonObject.getString("visibleState");
            auditors = jsonObject.getJSONArray("auditor");
        } catch (Exception e) {

        }
    }

}
