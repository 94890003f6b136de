/*
 * JSON-backed record in which each field is filled from its JsonKey key: id, uid and brick_id as
 * longs, and T, R and C as strings.
 */
package cn.fenbedex.talkmoment.card_feature.talk.group_notification.data;

import cn.fenbedex.talkmoment.framework.yang.json.JsonKey;
import cn.fenbedex.talkmoment.framework.yang.json.WaJSONModel;

public class WaLegoModel extends WaJSONModel {

	@JsonKey(key = "id")
	public long mId;

	@JsonKey(key = "uid")
	public long mUid;

	@JsonKey(key = "T")
	public String mT;

	@JsonKey(key = "R")
	public String mR;

	@JsonKey(key = "C")
	public String mC;

	@JsonKey(key = "brick_id")
	public long mBrickId;

}
