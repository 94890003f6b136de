package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

/**
 * Loads every member of one group from the group's detail ("members"); null on failure.
 */
public class GroupMemberProvider {

    private final String groupId;

    public GroupMemberProvider(String groupId) {
        this.groupId = groupId;
    }

    public void load(final ResultCallback<ArrayList<WaUserInfoModel>> callback) {
        FansGroupManager.getInstance().fetchDetail(groupId, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject detail) {
                if (detail == null) {
                    callback.onResult(null);
                    return;
                }

                ArrayList<WaUserInfoModel> users = new ArrayList<>();
                JSONArray members = detail.optJSONArray("members");
                for (int i = 0; members != null && i < members.length(); i++) {
                    try {
                        users.add(new WaUserInfoModel(members.getJSONObject(i)));
                    } catch (JSONException e) {
                    }
                }
                callback.onResult(users);
            }
        });
    }
}
