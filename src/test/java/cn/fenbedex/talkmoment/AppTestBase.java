package cn.fenbedex.talkmoment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/**
 * Base of the feature tests: one stand-in server per JVM (talkmoment.server points the app at it)
 * and a started WaMainActivity per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected WaMainActivity activity;
    protected ActivityController<WaMainActivity> controller;

    /** Starts the server once per JVM; each test then starts from its seed data. */
    static void startServer() throws Exception {
        if (System.getProperty("talkmoment.server") == null) {
            System.setProperty("talkmoment.server", BackendServer.start(0).url());
        } else {
            serverGet("/test/reset");
        }
    }

    @Before
    public void launchApp() throws Exception {
        startServer();
        resetStatics();
        controller = Robolectric.buildActivity(WaMainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Each test starts as a fresh install: a new UserManager (it keeps the last test's account) and no
     * last tap for the fast-click guard (the clock restarts with each test, the static time stays).
     */
    public static void resetStatics() throws Exception {
        java.lang.reflect.Field instance = unnamed.UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppUser.setUserId(0);
        java.lang.reflect.Field lastClick = unnamed.JsonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // FansGroupManager keeps the joined-group list of the last test's share sheet (containsGroup)
        java.lang.reflect.Field groups = cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager.class.getDeclaredField("instance");
        groups.setAccessible(true);
        groups.set(null, null);
    }

    /** Finishes the running activity and starts a new one with this intent. */
    protected WaMainActivity launch(Intent intent) {
        finishApp();
        intent.setClass(RuntimeEnvironment.getApplication(), WaMainActivity.class);
        controller = Robolectric.buildActivity(WaMainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** A GET on the stand-in server (e.g. a test-helper route); the answer as JSON. */
    protected static JSONObject serverGet(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("talkmoment.server") + pathAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @After
    public void finishApp() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Runs the main looper (its clock moving with real time) until the condition holds; false
     * after 10 s.
     */
    protected boolean waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The first shown TextView of the activity that contains the text, or null. */
    protected TextView findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of all shown TextViews under the view, in drawing order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
