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
 * The home 任务中心 lists the daily and newcomer tasks but those it filters out; the done sign-in
 * task's reward is claimed, and the user centre shows the new 聊豆 balance when the page closes.
 */
public class TaskCenterTest extends AccountTestBase {

    @Test
    public void claimRewardUpdatesBalance() throws Exception {
        signInByCaptcha("13900000012");
        UserCenterView centre = find(UserCenterView.class);
        assertTrue(waitUntil(() -> centre.getTotalBean() >= 0 && text(String.valueOf(centre.getTotalBean())) != null));
        int before = centre.getTotalBean();
        clickRow("任务中心");
        // the home task centre leaves out the rows for 加入圈子 and 发布 that come with the server's answer
        assertTrue(waitUntil(() -> find(TaskPageView.class) != null && text("领取") != null
                && !ViewTools.getTextOf(find(TaskPageView.class)).matches("(?s).*(加入圈子|发布).*")));
        assertTrue(text("每日任务") != null && text("新手任务") != null && text("评论一次  +10聊豆") != null);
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
