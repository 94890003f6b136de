/*
 * Receives talk models for a list, either a full replacement or one addition.
 */
package cn.fenbedex.talkmoment.card_feature.talk;

import java.util.ArrayList;

public interface WaTalkListCallback {
	void setTalkModels(ArrayList<WaTalkModel> models);
	void onTalkModelAdded(WaTalkModel model);
}
