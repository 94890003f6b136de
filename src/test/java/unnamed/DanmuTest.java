package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChargeService;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.home.user.FeedTestBase;
import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;

/**
 * From the home group page's publish menu (弹幕), place a danmu on a post, send it, see
 * it on the post, and delete it again.
 */
public class DanmuTest extends FeedTestBase {

    private GroupStreamPanel main;

    private DanmuEditLayer openEditor() throws Exception {
        signInXiaoming();
        main = panel(0);
        card(main, 5001);
        View page = main;
        while (!(page instanceof cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView3)) {
            page = (View) page.getParent();
        }
        click(ViewTools.findFirstOfClass(page, FabView.class));
        clickRow("弹幕");
        assertTrue(waitUntil(() -> find(DanmuEditLayer.class) != null));
        return find(DanmuEditLayer.class);
    }

    private void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private ImageView sendButton(DanmuEditLayer layer) {
        for (View v : ViewTools.findAllOfClass(layer, EditText.class)) {
            if ("编辑弹幕".equals(String.valueOf(((EditText) v).getHint()))) {
                return ViewTools.findFirstOfClass((View) v.getParent(), ImageView.class);
            }
        }
        return null;
    }

    private boolean toasted(String text) {
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendThenDeleteADanmu() throws Exception {
        List<?> balanceListeners = ReflectionHelpers.getField(ChargeService.getInstance(), "listeners");
        int listening = balanceListeners.size();
        DanmuEditLayer layer = openEditor();
        WaGroupStreamCombinationCard card = card(main, 5001);
        Point at = ViewTools.getLocationInAncestor(AppContext.getInstance().rootView, card);
        tap(layer, at.x + card.getWidth() / 2, at.y + card.getHeight() / 2);
        assertTrue(waitUntil(() -> findText("次免费弹幕机会") != null));
        assertTrue(sendButton(layer).isShown());

        click(sendButton(layer));
        assertTrue(toasted("弹幕还没有内容呀，点击弹幕编辑吧"));

        ViewTools.findFirstOfClass(layer, DanmakuEditView.class).getEditText().setText("晚霞真好看");
        click(sendButton(layer));
        assertTrue(waitUntil(() -> layer.getParent() == null));
        // the closed layer's price bar no longer follows the balance
        assertEquals(listening, balanceListeners.size());
        assertTrue(waitUntil(() -> textIn(card, "晚霞真好看") != null));
        JSONObject list = api("/group/danmu/list", new JSONObject().put("lego_id", 5001));
        assertEquals(1, list.getJSONObject("result").getJSONArray("list").length());

        DanmuView bubble = ViewTools.findFirstOfClass(card, DanmuView.class);
        click(bubble);
        View delete = null;
        for (View v : ViewTools.findAllOfClass(bubble, ImageView.class)) {
            if (v.isShown()) {
                delete = v;
            }
        }
        click(delete);
        assertTrue(waitUntil(() -> dialog("确定要删除弹幕吗") != null));
        click(dialog("确定要删除弹幕吗").getActionButton());
        assertTrue(toasted("删除成功"));
        assertTrue(card.mModel.feed.danmus.isEmpty());
        list = api("/group/danmu/list", new JSONObject().put("lego_id", 5001));
        assertEquals(0, list.getJSONObject("result").getJSONArray("list").length());
    }
}
