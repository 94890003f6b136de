package cn.fenbedex.talkmoment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import unnamed.HomePageView;
import unnamed.TitleBar;
import unnamed.UserCenterView;
import unnamed.ViewTools;

/** Start: the home group page from the server, the drawer with the relabelled user centre. */
public class HomeStartTest extends AppTestBase {

    @Test
    public void homeShowsTheGroupWithTheUserCentreInTheDrawer() {
        HomePageView home = AppContext.getInstance().getExcludedView().getMainView();
        DrawerView drawer = ViewTools.findFirstOfClass(home, DrawerView.class);
        assertTrue(waitUntil(() -> drawer.isShown() && ViewTools.findFirstOfClass(drawer, TitleBar.class) != null));
        assertTrue(waitUntil(() -> findText("聊点大家庭") != null));

        assertNotNull(ViewTools.findFirstOfClass(drawer, UserCenterView.class));
        assertNotNull(findText("菜单"));
        assertNotNull(findText("消息中心"));
        assertNotNull(findText("设置"));
        assertNull(findText("客服"));
        assertNull(findText("安利好友"));

        assertFalse(drawer.isOpen());
        ViewTools.findFirstOfClass(drawer, TitleBar.class).navIcon.performClick();
        assertTrue(drawer.isOpen());
        ((View) findText("消息中心").getParent()).performClick();
        assertNotNull(ViewTools.findFirstOfClass(activity.getWindow().getDecorView(), HomePageView.MessageCenterView.class));
    }
}
