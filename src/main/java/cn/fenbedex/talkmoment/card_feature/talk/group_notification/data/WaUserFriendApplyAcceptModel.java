/*
 * Feed entry for a friend request the other user accepted, parsed from JSON. getTime and
 * getSortValue both return created_at, so entries order by creation time, and both summaries
 * return the same fixed text.
 */
package cn.fenbedex.talkmoment.card_feature.talk.group_notification.data;

import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.framework.yang.json.JsonKey;
import cn.fenbedex.talkmoment.framework.yang.json.WaJSONModel;

import unnamed.FeedItem;

public class WaUserFriendApplyAcceptModel extends WaJSONModel implements WaFeedItem, FeedItem {


	/**
	 * Filled from the target_user key, not source_user.
	 */
	@JsonKey(key = "target_user")
	public WaUserInfoModel mSourceUser;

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
		return "对方同意成为你的好友";
	}

	public String getSummary() {
		return "对方同意成为你的好友";
	}
}
