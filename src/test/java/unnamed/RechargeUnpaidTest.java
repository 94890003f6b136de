package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 话费充值 (小明 has 5 元 of credit): the amounts are offered, and a recharge goes to the billing
 * stand-in, which answers unpaid, so nothing is taken.
 */
public class RechargeUnpaidTest extends AccountTestBase {

    private TextView amount(String value) {
        for (View view : ViewTools.findAllOfClass(find(RechargeView.class), TextView.class)) {
            if (value.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    @Test
    public void rechargeStaysUnpaid() throws Exception {
        signInByCaptcha("13800000001");
        assertTrue(waitUntil(() -> find(UserCenterView.class).getTotalBean() >= 0));
        clickRow("抽奖中心");
        click("话费充值");
        assertTrue(waitUntil(() -> find(RechargeView.class) != null && amount("5.0") != null));
        assertNotNull(amount("5"));
        assertNotNull(amount("10"));
        click((View) amount("1").getParent());
        type("输入手机号", "13800000001");
        click("充值");
        assertTrue(waitUntil(() -> ShadowToast.showedToast("支付未完成")));
        assertNotNull(amount("5.0"));
        assertEquals(5000, serverGet("/charge/user/balance/get?uid=10003").getInt("balance"));
    }
}
