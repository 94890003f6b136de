package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** 抽奖中心 (signed in): a draw of 100 聊豆 spins the wheel to the server's prize and shows it. */
public class LotterySpinTest extends AccountTestBase {

    @Test
    public void drawShowsServersPrize() throws Exception {
        signInByCaptcha("13900000013");
        assertTrue(waitUntil(() -> find(UserCenterView.class).getTotalBean() >= 100));
        clickRow("抽奖中心");
        assertTrue(waitUntil(() -> find(LotteryView.class) != null && findText("还能再抽奖") != null));
        click(find(LuckyWheelView.class).getChildAt(1));
        assertTrue(waitUntil(() -> findText("确定要花费100聊豆抽奖吗") != null));
        click("确定");
        assertTrue(waitUntil(() -> {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return text("恭喜你抽中") != null;
        }));
        // the one shard the server gave for this draw is the prize the wheel stopped on
        try (InputStream in = new URL(System.getProperty("talkmoment.server") + "/lottery/user/shards?uid="
                + UserManager.getInstance().getUserId()).openStream()) {
            JSONArray shards = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertNotNull(text(shards.getJSONObject(0).getString("descr")));
        }
    }
}
