package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ViewFlipper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.card_feature.task.TaskPageView;

/**
 * 抽奖中心 (signed in): a draw of 100 聊豆 spins the wheel to the server's prize and shows it; short of
 * 聊豆, the dialog's 确定 opens the task centre. Each dialog closes over the lottery page.
 */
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
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return text("恭喜你抽中") != null;
        }));
        // 确定 closed its dialog, not the lottery page under it
        assertTrue(findText("确定要花费100聊豆抽奖吗") == null && find(LotteryView.class).isShown());
        // the one shard the server gave for this draw is the prize the wheel stopped on
        try (InputStream in = new URL(System.getProperty("talkmoment.server") + "/lottery/user/shards?uid="
                + UserManager.getInstance().getUserId()).openStream()) {
            JSONArray shards = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertNotNull(text(shards.getJSONObject(0).getString("descr")));
        }

        // Closing the page ends the winners' 5 s flip.
        LotteryView lottery = find(LotteryView.class);
        AppContext.getInstance().closeTopPage();
        assertTrue(waitUntil(() -> !lottery.isAttachedToWindow()));
        int[] flips = {0};
        ReflectionHelpers.setField(lottery, "winnerFlipper", new ViewFlipper(activity) {
            @Override
            public void showNext() {
                flips[0]++;
            }
        });
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(0, flips[0]);
    }

    @Test
    public void shortOfBeansOpensTaskPage() throws Exception {
        // an account whose 200 聊豆 went on two draws (sign-in gives back a few)
        serverGet("/user/vcode/get?phone=13900000014");
        long uid = serverGet("/user/login/with/captcha?phone=13900000014&vcode=1234").getJSONObject("result").getLong("uid");
        serverGet("/lottery/user/draw?uid=" + uid);
        serverGet("/lottery/user/draw?uid=" + uid);
        signInByCaptcha("13900000014");
        assertTrue(waitUntil(() -> find(UserCenterView.class).getTotalBean() >= 0 && find(UserCenterView.class).getTotalBean() < 100));
        clickRow("抽奖中心");
        assertTrue(waitUntil(() -> find(LotteryView.class) != null));
        click(find(LuckyWheelView.class).getChildAt(1));
        click("确定");
        assertTrue(waitUntil(() -> find(TaskPageView.class) != null && findText("聊豆不足100") == null));
        assertTrue(find(LotteryView.class) != null);
    }
}
