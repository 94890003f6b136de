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
    /** 999 when a tap may open the images. */
    public int status;
    public long legoId;
    private String id;
    private JSONObject json;
    private String title;
    private boolean small;
    private final ArrayList<Map<String, Object>> images = new ArrayList<>();
    private final ArrayList<ResultCallback<Integer>> callbacks = new ArrayList<>();

    public FireworksImgModel(String json) {
        try {
            JSONObject object = new JSONObject(json);
            this.json = object;
            type = object.optInt("type");
            status = object.optInt("status", 999);
            id = object.optString("id", null);
            title = object.optString("text", null);
            JSONArray array = object.optJSONArray("images");
            if (array == null && object.has("src")) {
                // a single image object {src}
                array = new JSONArray().put(object);
            }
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

    public String getId() {
        return id;
    }

    /**
     * The item's data text with the first image's width and height set, or null without images.
     */
    public String getSizedUrl(int width, int height) {
        JSONArray array = json != null ? json.optJSONArray("images") : null;
        JSONObject image = array != null ? array.optJSONObject(0) : null;
        if (image == null) {
            return null;
        }
        try {
            image.put("width", width);
            image.put("height", height);
        } catch (JSONException e) {
            return null;
        }
        Map<String, Object> map = getImageMap(0);
        map.put("width", width);
        map.put("height", height);
        return json.toString();
    }

    /**
     * Switches every image to its full size and calls back with the image count.
     */
    public void load(ResultCallback<Integer> callback) {
        for (Map<String, Object> image : images) {
            image.put("small", false);
        }
        small = false;
        callback.onResult(images.size());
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
