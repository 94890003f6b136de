package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The server-answer checks and tap guards that the views run before acting. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswerTest {

    @Test
    public void answerChecksFindErrorsAtEveryLevel() {
        assertTrue(JsonUtils.isSuccess("{\"err_no\":0,\"result\":{\"err_code\":0},\"error\":{\"err_msg\":\"\"}}"));
        assertFalse(JsonUtils.isSuccess(null));
        assertFalse(JsonUtils.isSuccess("<html>"));
        assertFalse(JsonUtils.isResponseValid("{\"err_no\":3}"));
        assertTrue(JsonUtils.isResponseValid("{\"err_no\":0,\"result\":{\"err_code\":1}}"));

        assertEquals("满了", JsonUtils.getErrorMessage(JsonUtils.parseObject("{\"err_code\":2,\"err_msg\":\"满了\"}")));
        assertEquals("暗号错误", JsonUtils.getErrorMessage(JsonUtils.parseObject("{\"error\":{\"err_msg\":\"暗号错误\"}}")));
        assertEquals("x", JsonUtils.getErrorMessage(JsonUtils.parseObject("{\"result\":{\"error\":{\"err_msg\":\"x\"}}}")));
        assertEquals("请求失败，请稍后重试", JsonUtils.getErrorMessage(JsonUtils.parseObject("{\"err_no\":1}")));
        assertNull(JsonUtils.getErrorMessage(JsonUtils.parseObject("{\"err_no\":0,\"result\":[1]}")));
        assertTrue(JsonUtils.isJsonValid("[1]"));
        assertFalse(JsonUtils.isJsonObject("[1]"));
    }

    @Test
    public void fastClickAndSwipeGuards() throws Exception {
        cn.fenbedex.talkmoment.AppTestBase.resetStatics();
        assertFalse(JsonUtils.isFastClick());
        assertTrue(JsonUtils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertFalse(JsonUtils.isFastClick());

        JsonUtils.recordSwipeDistance(200);
        assertTrue(JsonUtils.isBlocked(RuntimeEnvironment.getApplication()));
        JsonUtils.recordSwipeDistance(2);
        assertFalse(JsonUtils.isBlocked(RuntimeEnvironment.getApplication()));
    }
}
