/*
 * Keeps text drafts, each with an id, its text, an optional group and a save time, and stores the
 * whole list as one JSON array string. The shared instance loads that array when first created,
 * and each change through saveDraft or removeDraft rewrites it in full. currentId marks the draft
 * being edited, so a repeated saveDraft without an id overwrites that draft instead of adding one.
 */
package cn.fenbedex.talkmoment.home.user.ugc;

import android.content.Context;

import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.chat.ChatFilter;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BooleanPreference;
import unnamed.JsonUtils;

public class DraftManager {
    /**
     * Highest id handed out or loaded; a new draft takes lastId + 1, so load raises it to the
     * largest stored id to keep ids unique.
     */
    private int lastId = 0;
    /**
     * Zero or below means no draft is being edited, so the next save creates a new one.
     */
    private int currentId = 0;
    private ArrayList<Draft> drafts = new ArrayList<>();
    private BooleanPreference store;
    private static DraftManager instance = null;

    private DraftManager() {
        store = new BooleanPreference(WaApplication.appContext, "ugc_saver", Context.MODE_PRIVATE, "");
        load();
    }

    public static DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    public void resetCurrent() {
        currentId = -1;
    }

    public void setCurrentId(int id) {
        currentId = id;
    }

    /**
     * Insertion sort into a new list, newest first, leaving drafts in creation order. Example:
     * timestamps 5, 9, 7 give [5], then [9, 5], then [9, 7, 5]. Equal times never stop the scan,
     * so a later draft goes after an earlier one with the same time.
     */
    public ArrayList<Draft> getSortedDrafts() {
        ArrayList<Draft> current = new ArrayList<>();
        for (int i = 0; i < drafts.size(); i++) {
            Draft cursor = drafts.get(i);
            int index = 0;
            for (; index < current.size(); index++) {
                long cursorTime = current.get(index).timestamp;
                if (cursorTime < cursor.timestamp) {
                    break;
                }
            }
            current.add(index, cursor);
        }
        return current;
    }

    public void saveDraft(FansGroupModel group, String text) {
        if (currentId > 0) {
            saveDraft(currentId, group, text);
        } else {
            saveDraft(-1, group, text);
        }
    }

    public void saveDraft(int draftId, FansGroupModel group, String text) {
        // Empty text, or text matched by ChatFilter, is dropped without touching any draft or the
        // store.
        if (JsonUtils.isEmpty(text)) {
            return;
        }
        if (ChatFilter.matches(text)) {
            return;
        }

        ArrayList<FansGroupModel> data = new ArrayList<>();
        if (group != null) {
            data.add(group);
        }
        // A positive id that is not found also creates a new draft, under a fresh id rather than
        // the one given.
        if (draftId > 0 && findDraft(draftId) != null) {
            Draft draft = findDraft(draftId);
            draft.groups = data;
            draft.content = text;
            draft.timestamp = System.currentTimeMillis();
        } else {
            lastId++;
            Draft draft = new Draft();
            draft.id = lastId;
            draft.groups = data;
            draft.content = text;
            draft.timestamp = System.currentTimeMillis();
            drafts.add(draft);
            // Only a new draft becomes current; an update leaves currentId unchanged.
            currentId = lastId;
        }
        save();
    }

    public void discardCurrent() {
        removeDraft(currentId);
        currentId = -1;
    }

    public void removeDraft(int id) {
        for (int i = 0; i < drafts.size(); i++) {
            Draft cursor = drafts.get(i);
            if (cursor.id == id) {
                drafts.remove(cursor);
            }
        }
        save();
    }

    public Draft findDraft(int id) {
        for (Draft draft : drafts) {
            if (draft.id == id) {
                return draft;
            }
        }
        return null;
    }

    /**
     * Appends stored entries to drafts, reading the text from the key data and tolerating a
     * missing groups key. A parse error ends the loop, keeping entries read before it.
     */
    public void load() {
        String data = store.getString();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                int id = json.getInt("id");
                String groups = json.optString("groups");
                String content = json.getString("data");
                long timestamp = json.getLong("timestamp");
                Draft draft = new Draft();
                draft.id = id;
                draft.content = content;
                draft.timestamp = timestamp;
                draft.parseGroups(groups);
                drafts.add(draft);
                if (id > lastId) {
                    lastId = id;
                }
            }
        } catch (Exception e) {
            // missing or unreadable data: keep whatever was loaded so far
        }
    }

    /**
     * Uses the same keys load reads; an error while building the array leaves the stored string
     * unchanged.
     */
    private void save() {
        try {
            JSONArray array = new JSONArray();
            for (Draft draft : drafts) {
                JSONObject item = new JSONObject();
                item.put("id", draft.id);
                item.put("groups", draft.serializeGroups());
                item.put("data", draft.content);
                item.put("timestamp", draft.timestamp);
                array.put(item);
            }
            store.set(array.toString());
        } catch (Exception e) {
        }
    }
}
