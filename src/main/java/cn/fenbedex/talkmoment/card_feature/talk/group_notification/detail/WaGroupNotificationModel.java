package cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.card_feature.talk.group_notification.data.WaUserFriendApplyAcceptModel;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.data.WaUserFriendApplyModel;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;

import unnamed.JsonUtils;

/**
 * One notification row: who did what to which post, read from the server's notification
 * {id, type, target_id, group, user, content, comment, unread, created_at, lego?, state?}.
 */
public class WaGroupNotificationModel {

    public long id;
    public long userId;
    public long targetId;
    public String type;
    public boolean unread;
    public String actionDesc;
    public String content;
    public String comment;
    public boolean replied;
    public String nickname;
    public long time;
    public String targetText;
    public String avatarUrl;
    public Object extra;

    public static WaGroupNotificationModel parse(JSONObject object) {
        WaGroupNotificationModel model = new WaGroupNotificationModel();
        model.id = object.optLong("id");
        model.type = object.optString("type");
        model.targetId = object.optLong("target_id");
        model.unread = object.optBoolean("unread");
        model.time = object.optLong("created_at");
        model.comment = object.optString("comment", "");
        model.content = object.optString("content", "");
        JSONObject user = object.optJSONObject("user");
        if (user != null) {
            model.userId = user.optLong("uid");
            model.nickname = user.optString("name");
            model.avatarUrl = user.optString("avatar");
        }
        String postText = legoText(object.optJSONObject("lego"));
        if (JsonUtils.isEmpty(model.content) && postText != null) {
            model.content = postText;
        }
        model.replied = "group_lego_comment_reply".equals(model.type);
        if (model.replied || "group_lego_comment".equals(model.type)) {
            model.targetText = postText;
            model.comment = object.optString("content", "");
            model.content = postText;
        }
        model.actionDesc = describe(model.type);
        if ("user_friend_apply".equals(model.type)) {
            model.extra = JsonMapper.fromJson(WaUserFriendApplyModel.class, object);
        } else if ("user_friend_accept".equals(model.type)) {
            model.extra = JsonMapper.fromJson(WaUserFriendApplyAcceptModel.class, object);
        }
        return model;
    }

    static String describe(String type) {
        switch (type) {
            case "group_lego_like":
                return "赞了你的帖子";
            case "group_lego_comment":
                return "评论了你的帖子";
            case "group_lego_comment_reply":
                return "回复了你的评论";
            case "group_member_add":
                return "加入了圈子";
            case "group_lego_post":
                return "发布了新帖子";
            case "group_lego_audit":
                return "审核了你的帖子";
            case "group_lego_forward":
                return "转发了你的帖子";
            case "user_friend_apply":
                return "请求添加你为好友";
            case "user_friend_accept":
                return "同意了你的好友请求";
            default:
                return "";
        }
    }

    /**
     * The first text of a post, shown as the row's target.
     */
    static String legoText(JSONObject lego) {
        JSONArray items = lego == null ? null : lego.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject data = item == null ? null : item.optJSONObject("data");
            if (data != null && data.optString("text", "").length() > 0) {
                return data.optString("text");
            }
        }
        return null;
    }
}
