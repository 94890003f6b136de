package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppUser;

/**
 * One position fix, posted to the profile location endpoint as {uid, latitude, longitude}.
 */
public class LocationInfo {

    public double latitude;

    public double longitude;

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", AppUser.getUid());
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
        } catch (JSONException e) {
        }
        return obj.toString();
    }
}
