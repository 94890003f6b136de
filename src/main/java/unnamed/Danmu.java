package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A danmu (bullet comment) on a post: its text, styles, sender and place on the card.
 */
public class Danmu {
    public long id;
    public String text = "";
    public int foregroundStyle;
    public int backgroundStyle;
    public int senderId;
    public long feedId;
    public Object author;
    public int x;
    public int y;
    /** Where it was placed, then the danmus already near that place (from DanmuManager.findDanmusAt). */
    public ArrayList<DanmuSlot> danmuList;

    public static Danmu parse(JSONObject object) {
        Danmu danmu = new Danmu();
        danmu.id = object.optLong("id");
        danmu.text = object.optString("text");
        danmu.foregroundStyle = object.optInt("foreground_style");
        danmu.backgroundStyle = object.optInt("background_style");
        danmu.senderId = object.optInt("uid");
        danmu.feedId = object.optLong("lego_id");
        danmu.x = DisplayUtil.dpToPx(object.optInt("x"));
        danmu.y = DisplayUtil.dpToPx(object.optInt("y"));
        return danmu;
    }
}
