package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The talkmoment.server setting: HttpHelper's requests go to the stand-in server and answer on the main thread. */
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("talkmoment.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("talkmoment.server");
        server.stop();
    }

    @Test
    public void httpHelperGetsTheServerAnswerOnTheMainThread() throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        final AtomicReference<Boolean> onMain = new AtomicReference<>();
        HttpHelper.get("http://api.service.example/group/get?group=497189206bbead2ef2c057f2f8faf4aa&uid=0",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(Exception e, String result) {
                        onMain.set(Looper.myLooper() == Looper.getMainLooper());
                        body.set(e == null ? result : "error " + e);
                    }
                });
        waitUntil(() -> body.get() != null);
        assertTrue(onMain.get());
        JSONObject answer = new JSONObject(body.get());
        assertEquals(0, answer.getInt("err_no"));
        assertEquals("497189206bbead2ef2c057f2f8faf4aa", answer.getJSONObject("result").getString("group"));
    }

    private static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
