package cn.fenbedex.talkmoment.home.user.ugc;

import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A saved, unpublished text: its id, the groups it was meant for, the text and when it was saved.
 */
public class Draft {
    public int id;
    public ArrayList<FansGroupModel> groups = new ArrayList<>();
    public String content;
    public long timestamp;

    /** Reads the groups written by serializeGroups; unreadable text leaves the list empty. */
    public void parseGroups(String data) {
        groups = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                groups.add(FansGroupManager.toGroupModel(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // no groups
        }
    }

    public String serializeGroups() {
        JSONArray array = new JSONArray();
        try {
            for (FansGroupModel group : groups) {
                JSONObject item = new JSONObject();
                item.put("group", group.groupId);
                item.put("name", group.groupName);
                item.put("avatar", group.avatarUrl);
                array.put(item);
            }
        } catch (Exception e) {
            // skip the rest
        }
        return array.toString();
    }
}
