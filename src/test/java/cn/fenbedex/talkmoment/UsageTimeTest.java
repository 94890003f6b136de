package cn.fenbedex.talkmoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Usage time: resume posts the start time, pause the same start with the end time. */
public class UsageTimeTest extends AppTestBase {

    private JSONObject posted(String path) throws Exception {
        JSONArray list = serverGet("/stats/list?path=" + path).getJSONObject("result").getJSONArray("list");
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject entry = list.getJSONObject(i);
            if (AppUser.getUid() != 0 && entry.optInt("uid") == AppUser.getUid()) {
                return entry;
            }
        }
        return null;
    }

    private JSONObject awaitPost(String path) {
        JSONObject[] found = new JSONObject[1];
        assertTrue(waitUntil(() -> {
            try {
                return (found[0] = posted(path)) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        return found[0];
    }

    @Test
    public void resumeAndPauseReportTheUsageTime() {
        JSONObject start = awaitPost("/stats/post/user/activate/time");
        assertTrue(start.optLong("start_time") > 0);
        assertTrue(start.has("version_code") && start.has("channel"));

        controller.pause();
        JSONObject length = awaitPost("/stats/post/user/time/length");
        assertEquals(start.optLong("start_time"), length.optLong("start_time"));
        assertTrue(length.optLong("end_time") >= length.optLong("start_time"));
    }
}
