package cn.fenbedex.talkmoment.chat.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.card_feature.talk.group_notification.data.WaUserModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupStatus;

/**
 * Who posted a card, where it stands in its group (pin, essence, audit state) and whether the
 * reader keeps it as a favourite. Read from a post's JSON.
 */
public class WaBasicCardStateModel {
    private int author;
    private String authorName;
    private String groupId;
    private boolean favorite;
    private JSONArray forwardGroups;
    private FansGroupStatus mFansGroupStatus = new FansGroupStatus();

    public FansGroupModel mFromGroup;
    public WaUserModel mCreator;
    public WaUserModel mAuditor;
    public ArrayList<FansGroupModel> mSources = new ArrayList<>();
    public int mPopScore;

    public static WaBasicCardStateModel parse(JSONObject lego) {
        WaBasicCardStateModel model = new WaBasicCardStateModel();
        JSONObject user = lego.optJSONObject("user");
        model.author = lego.optInt("uid", user != null ? user.optInt("uid") : 0);
        model.mCreator = WaUserModel.parse(user);
        model.authorName = model.mCreator != null ? model.mCreator.mName : "";
        model.mAuditor = WaUserModel.parse(lego.optJSONObject("auditor"));
        model.groupId = lego.optString("group");
        model.favorite = lego.optBoolean("favorite");
        model.mPopScore = lego.optInt("pop_score");
        model.forwardGroups = lego.optJSONArray("forward_groups");
        JSONObject info = lego.optJSONObject("group_info");
        if (info != null) {
            model.mFromGroup = FansGroupManager.toGroupModel(info);
            model.mSources.add(model.mFromGroup);
        }
        JSONObject status = lego.optJSONObject("fans_group_status");
        if (status != null) {
            model.mFansGroupStatus.setStatus(status.optInt("status"));
            model.mFansGroupStatus.setToppedAt(status.optLong("topped_at"));
            model.mFansGroupStatus.setSelectedAt(status.optLong("selected_at"));
            model.mFansGroupStatus.setTimestamp(status.optLong("timestamp"));
        }
        return model;
    }

    public int getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public JSONArray getForwardGroupModels() {
        return forwardGroups;
    }

    public FansGroupStatus getmFansGroupStatus() {
        return mFansGroupStatus;
    }

    public FansGroupModel getmFromGroup() {
        return mFromGroup;
    }

    /**
     * Derives the status flag (0 normal, 1 pinned, 2 essence, 3 both) after a pin or essence
     * change.
     */
    public void updateState() {
        int status = (mFansGroupStatus.getToppedAt() > 0 ? 1 : 0) + (mFansGroupStatus.getSelectedAt() > 0 ? 2 : 0);
        mFansGroupStatus.setStatus(status);
    }
}
