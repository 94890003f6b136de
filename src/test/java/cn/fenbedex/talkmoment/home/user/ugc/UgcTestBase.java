package cn.fenbedex.talkmoment.home.user.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.home.user.FeedTestBase;
import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;

import unnamed.FabView;

/** Publishing from the home group page: the composer, the server's newest post, the picker. */
public abstract class UgcTestBase extends FeedTestBase {

    /** Signed in as a member: FAB → menu item → the editor page. */
    protected GroupStreamPanel compose(String item) throws Exception {
        signInXiaoming();
        GroupStreamPanel main = panel(0);
        assertTrue(waitUntil(() -> hasRow(main, 5001)));
        tap(find(FabView.class));
        assertTrue(waitUntil(() -> find(UgcMenuView.class) != null));
        tap((View) textIn(find(UgcMenuView.class), item).getParent());
        assertTrue(waitUntil(() -> find(WaEditUGCView.class) != null && find(UgcMenuView.class) == null));
        return main;
    }

    /** A click on a ThrottledClickListener, which drops clicks within 800 ms (real time) of the last. */
    protected void tap(View view) throws InterruptedException {
        Thread.sleep(810);
        click(view);
    }

    protected void tap(String label) throws InterruptedException {
        waitUntil(() -> text(label) != null);
        tap(text(label));
    }

    /** The newest post of the group on the server. */
    protected static JSONObject newest(String group) throws Exception {
        JSONArray list = api("/group/lego/list", new JSONObject().put("uid", 10003).put("group", group).put("sort", "time"))
                .getJSONObject("result").getJSONArray("list");
        return list.getJSONObject(0);
    }

    /** Answers the picture picker the composer opened with a new picture file. */
    protected void pickPicture() throws Exception {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WaPictureSelectActivity.class.getName(), request.getComponent().getClassName());
        File file = new File(activity.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("path", file.getAbsolutePath()).putExtra("flag", request.getLongExtra("flag", 0)));
    }

    /** The text of a post's first item. */
    protected static String firstText(JSONObject post) throws Exception {
        return post.getJSONArray("items").getJSONObject(0).getJSONObject("data").getString("text");
    }
}
