package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.card_feature.task.TaskPageView;

/**
 * 任务中心 lists the daily and newcomer tasks; the done sign-in task's reward is claimed, and the
 * user centre shows the new 聊豆 balance when the page closes.
 */
public class TaskCenterTest extends AccountTestBase {

    @Test
    public void claimRewardUpdatesBalance() throws Exception {
        signInByCaptcha("13900000012");
        UserCenterView centre = find(UserCenterView.class);
        assertTrue(waitUntil(() -> centre.getTotalBean() >= 0 && text(String.valueOf(centre.getTotalBean())) != null));
        int before = centre.getTotalBean();
        clickRow("任务中心");
        assertTrue(waitUntil(() -> find(TaskPageView.class) != null && text("领取") != null));
        assertTrue(text("每日任务") != null && text("新手任务") != null && text("加入一个圈子  +50聊豆") != null);
        ViewGroup signIn = (ViewGroup) text("每日签到  +10聊豆").getParent().getParent();
        assertEquals("领取", ((TextView) signIn.getChildAt(1)).getText().toString());
        click(signIn.getChildAt(1));
        assertTrue(waitUntil(() -> "已领取".equals(((TextView) signIn.getChildAt(1)).getText().toString())));
        assertTrue(ShadowToast.showedToast("领取成功"));
        int after = serverGet("/bean/user/balance/get?uid=" + UserManager.getInstance().getUserId())
                .getJSONObject("result").getInt("total_bean");
        assertTrue(after >= before + 10 && text("我的聊豆：" + after) != null);

        AppContext.getInstance().goBack();
        assertTrue(waitUntil(() -> centre.getTotalBean() == after && text(String.valueOf(after)) != null));
    }
}
