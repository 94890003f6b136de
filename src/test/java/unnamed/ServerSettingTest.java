package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.HttpUrl;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The talkmoment.server setting: HttpHelper's requests and Glide's images go to the stand-in server. */
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    public void settingReplacesSchemeHostAndPortOnly() {
        HttpUrl url = HttpUrl.get("https://api.service.example/group/get?group=g1&uid=7");
        HttpUrl moved = HttpHelper.toServer(url);
        assertEquals(server.url() + "/group/get?group=g1&uid=7", moved.toString());
        System.clearProperty("talkmoment.server");
        try {
            assertEquals(url, HttpHelper.toServer(url));
        } finally {
            System.setProperty("talkmoment.server", server.url());
        }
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

    @Test
    public void roundImageComesFromTheServer() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 48, 48);
        DisplayUtil.loadRoundImage(view, "http://image.cdn.example/legoman/avatar/avatardefault_avatar.png", 48, 48, 8);
        waitUntil(() -> view.getDrawable() != null);

        Drawable drawable = view.getDrawable();
        Bitmap shot = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(shot));
        // The server paints each image one colour, taken from its path.
        int hash = "/legoman/avatar/avatardefault_avatar.png".hashCode();
        int rgb = ((0x40 | (hash >> 16)) & 0xff) << 16 | ((0x40 | (hash >> 8)) & 0xff) << 8 | ((0x40 | hash) & 0xff);
        int pixel = shot.getPixel(24, 24);
        for (int shift = 0; shift <= 16; shift += 8) {
            // Glide decodes to RGB_565, which keeps 5 or 6 bits of each channel.
            assertEquals(rgb >> shift & 0xff, pixel >> shift & 0xff, 8);
        }
        assertEquals(0xff, pixel >>> 24);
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
