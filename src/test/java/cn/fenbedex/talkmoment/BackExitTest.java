package cn.fenbedex.talkmoment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import unnamed.HomePageView;
import unnamed.ViewTools;

/** Back closes the dialog, the page, then the drawer; with nothing open it asks "确认退出吗？". */
public class BackExitTest extends AppTestBase {

    @Test
    public void backClosesDialogPageDrawerThenAsksToExit() {
        HomePageView home = AppContext.getInstance().getExcludedView().getMainView();
        DrawerView drawer = ViewTools.findFirstOfClass(home, DrawerView.class);
        // Logged out, the home screen opens the sign-in dialog.
        assertTrue(waitUntil(() -> drawer.isShown() && findText("找回密码") != null));

        drawer.open();
        AppContext.getInstance().showPage(new View(activity));
        activity.onBackPressed();
        assertNull(findText("找回密码"));
        assertTrue(AppContext.getInstance().hasOpenPages());
        activity.onBackPressed();
        assertFalse(AppContext.getInstance().hasOpenPages());
        assertTrue(drawer.isOpen());
        activity.onBackPressed();
        assertFalse(drawer.isOpen());
        assertNull(findText("确认退出吗？"));

        activity.onBackPressed();
        assertTrue(waitUntil(() -> findText("确认退出吗？") != null));
        activity.onBackPressed();
        assertNull(findText("确认退出吗？"));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertNotNull(findText("确认退出吗？"));
        findText("确定").performClick();
        assertTrue(activity.isFinishing());
    }
}
