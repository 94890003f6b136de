package cn.fenbedex.talkmoment.chat.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.fenbedex.corelib.core.ResultCallback;

/**
 * Images of an item {images:[{src, small, width, height}], text, type}. Each image is kept as a
 * map {src, small, width, height} that the image views read.
 */
public class FireworksImgModel {
    public int type;
    public long legoId;
    private String title;
    private boolean small;
    private final ArrayList<Map<String, Object>> images = new ArrayList<>();
    private final ArrayList<ResultCallback<Integer>> callbacks = new ArrayList<>();

    public FireworksImgModel(String json) {
        try {
            JSONObject object = new JSONObject(json);
            type = object.optInt("type");
            title = object.optString("text", null);
            JSONArray array = object.optJSONArray("images");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject image = array.optJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                if (image == null) {
                    map.put("src", array.optString(i));
                    map.put("small", false);
                } else {
                    map.put("src", image.optString("src"));
                    map.put("small", image.optBoolean("small"));
                    map.put("width", image.optInt("width"));
                    map.put("height", image.optInt("height"));
                }
                images.add(map);
            }
        } catch (JSONException | NullPointerException ignored) {
        }
    }

    public int getCount() {
        return images.size();
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Object> getImageMap(int index) {
        return index < images.size() ? images.get(index) : new HashMap<String, Object>();
    }

    public String getUrl(int index) {
        Object src = getImageMap(index).get("src");
        return src == null ? null : src.toString();
    }

    public int getWidth(int index) {
        Object value = getImageMap(index).get("width");
        return value instanceof Integer ? (Integer) value : 0;
    }

    public int getHeight(int index) {
        Object value = getImageMap(index).get("height");
        return value instanceof Integer ? (Integer) value : 0;
    }

    public boolean isSmall(int index) {
        return Boolean.TRUE.equals(getImageMap(index).get("small"));
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    /**
     * Called back with the image index once a viewer has loaded the full image.
     */
    public void addCallback(ResultCallback<Integer> callback) {
        callbacks.add(callback);
    }

    public void notifyLoaded(int index) {
        for (ResultCallback<Integer> callback : new ArrayList<>(callbacks)) {
            callback.onResult(index);
        }
    }
}
