package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import cn.fenbedex.talkmoment.home.user.WaOccupationPickView;
import cn.fenbedex.talkmoment.home.user.profile.ProfileView;

/**
 * Edit name, description, school, tastes, gender, birthday and occupation on the own profile; each value
 * shows after the user sync that follows the save.
 */
public class ProfileEditTest extends AccountTestBase {

    /** The value shown beside a row's label on the top profile page. */
    private String value(String label) {
        return ((TextView) ((ViewGroup) text(label).getParent()).getChildAt(1)).getText().toString();
    }

    private void edit(String row, String value) {
        clickRow(row);
        assertTrue(waitUntil(() -> text("保存") != null));
        for (View v : ViewTools.findAllOfClass(root(), EditText.class)) {
            if (v.isShown()) {
                ((EditText) v).setText(value);
            }
        }
        click("保存");
        assertTrue(row, waitUntil(() -> value(row).equals(value)));
    }

    /** Clicks the nearest clickable view holding the text. */
    private void tap(String label) {
        assertTrue(label, waitUntil(() -> text(label) != null));
        View view = text(label);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    @Test
    public void editProfileFields() throws Exception {
        signInByCaptcha("13900000004");
        // a new user is sent to the own profile page
        assertTrue(waitUntil(() -> find(ProfileView.class) != null && text("退出登录") != null));

        edit("昵称", "小明同学");
        edit("简介", "爱聊天");
        edit("学校", "北京大学");
        edit("兴趣", "摄影 旅行");
        edit("生日", "2000-01-31");
        clickRow("性别");
        tap("女");
        assertTrue(waitUntil(() -> value("性别").equals("女")));
        clickRow("职业");
        assertTrue(waitUntil(() -> find(WaOccupationPickView.class) != null && text("程序员") != null));
        tap("程序员");
        assertTrue(waitUntil(() -> find(WaOccupationPickView.class) == null && value("职业").equals("程序员")));

        JSONObject saved = serverGet("/user/get?uid=" + UserManager.getInstance().getUserId()).getJSONObject("result");
        assertEquals("小明同学 爱聊天 北京大学 2 程序员 [\"摄影\",\"旅行\"]", saved.getString("name") + " " + saved.getString("desc") + " "
                + saved.getString("school") + " " + saved.getInt("gender") + " " + saved.getJSONObject("career").getString("name")
                + " " + saved.getJSONArray("taste"));
        assertEquals("小明同学", UserManager.getInstance().getNickname());
    }
}
