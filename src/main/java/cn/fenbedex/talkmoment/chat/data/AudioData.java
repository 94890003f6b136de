package cn.fenbedex.talkmoment.chat.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A link item {title, desc, url, images:[{src} or url]}: an article or audio page.
 */
public class AudioData {
    public String title = "";
    public String desc = "";
    public String url = "";
    public long legoId;
    public ArrayList<String> images = new ArrayList<>();

    public static AudioData parse(JSONObject object) {
        AudioData data = new AudioData();
        if (object == null) {
            return data;
        }
        data.title = object.optString("title");
        data.desc = object.optString("desc");
        data.url = object.optString("url");
        JSONArray images = object.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            data.images.add(image != null ? image.optString("src") : images.optString(i));
        }
        return data;
    }

    @Override
    public String toString() {
        return title;
    }
}
