package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.user.KolInviteView;
import cn.fenbedex.talkmoment.home.user.WaBadgeCardView;

/** 小明's badge row: a granted badge opens its card, the ungranted invite badge its progress. */
public class BadgeRowTest extends AccountTestBase {

    private ImageView badge(int id) {
        LinearLayout row = (LinearLayout) find(HorizontalScrollView.class).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((JSONObject) row.getChildAt(i).getTag()).optInt("id") == id) {
                return (ImageView) row.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void badgesOpenCardAndInviteProgress() {
        signInByCaptcha("13800000001");
        restartAfterAccountChange();
        openUserCentre();
        assertTrue(waitUntil(() -> badge(4) != null && badge(5) != null));
        click(badge(4));
        assertTrue(waitUntil(() -> find(WaBadgeCardView.class) != null && text("种子用户") != null));
        assertNotNull(text("最早的一批用户"));
        AppContext.getInstance().goBack();
        assertTrue(waitUntil(() -> find(WaBadgeCardView.class) == null));
        click(badge(5));
        assertTrue(waitUntil(() -> find(KolInviteView.class) != null && text("4 / 10 已完成") != null));
    }
}
