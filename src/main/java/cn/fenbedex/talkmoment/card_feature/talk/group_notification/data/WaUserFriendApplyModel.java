/*
 * Feed entry for an incoming friend request, parsed from JSON, that carries the requesting user, a
 * state and created_at. getTime and getSortValue both return created_at, so entries sort by
 * creation time, and both summaries return the same fixed text.
 */
package cn.fenbedex.talkmoment.card_feature.talk.group_notification.data;

import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.framework.yang.json.JsonKey;
import cn.fenbedex.talkmoment.framework.yang.json.WaJSONModel;

import unnamed.FeedItem;

public class WaUserFriendApplyModel extends WaJSONModel implements WaFeedItem, FeedItem {


	@JsonKey(key = "source_user")
	public WaUserInfoModel mSourceUser;

	@JsonKey(key = "state")
	public int mState;

	@JsonKey(key = "created_at")
	public long mCreate;

	@Override
	public long getTime() {
		return mCreate;
	}

	@Override
	public long getSortValue() {
		return mCreate;
	}

	@Override
	public String getListItemSummary() {
		return "对方请求添加你为好友";
	}

	public String getSummary() {
		return "对方请求添加你为好友";
	}
}
