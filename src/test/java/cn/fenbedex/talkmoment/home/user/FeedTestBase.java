package cn.fenbedex.talkmoment.home.user;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.framework.share.ShareMenuItem;
import cn.fenbedex.talkmoment.group.CardBinding;
import cn.fenbedex.talkmoment.group.GroupCardView;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView3;

import unnamed.AccountTestBase;
import unnamed.ConfirmDialog;
import unnamed.JsonUtils;
import unnamed.ThrottledClickListener;
import unnamed.UserManager;
import unnamed.ViewTools;

/** The home group page's timeline as the started app shows it, and the stand-in server beside it. */
public abstract class FeedTestBase extends AccountTestBase {
    protected static final String HOME = "497189206bbead2ef2c057f2f8faf4aa";
    protected static final String GAMES = "7a6b5c4d3e2f1a0b9c8d7e6f5a4b3c2d";

    /**
     * The double-tap guards keep the time of the last tap in statics, which outlive the clock of
     * an earlier test in this JVM.
     */
    @Before
    public void forgetEarlierTaps() throws Exception {
        for (Class<?> type : new Class<?>[]{JsonUtils.class, ThrottledClickListener.class}) {
            for (String name : new String[]{"lastClickTime", "globalLastClickTime"}) {
                try {
                    Field field = type.getDeclaredField(name);
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.setLong(null, 0);
                    }
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
    }

    /** Signs in as 小明 (10003, member and auditor of the home group). */
    protected void signInXiaoming() throws Exception {
        if (UserManager.getInstance().isLogined() && AppUser.getUserId() == 10003) {
            return; // the app singletons keep the sign-in of an earlier test
        }
        openLogin();
        click("验证码登录");
        type("手机号", "13800000001");
        JSONObject sent = api("/user/vcode/get", new JSONObject().put("phone", "13800000001").put("action", "login"));
        JSONObject result = sent.optJSONObject("result");
        // the seed's code when the answer does not carry it
        type("验证码", result != null && result.has("vcode") ? result.getString("vcode") : "1234");
        click("登录");
        assertTrue(waitUntil(() -> UserManager.getInstance().isLogined()));
    }

    /** The group page's lists in page order: 全部 (main), 精华, 待选. */
    protected GroupStreamPanel panel(int index) {
        assertTrue(waitUntil(() -> ViewTools.findAllOfClass(root(), GroupStreamPanel.class).size() > index));
        return (GroupStreamPanel) ViewTools.findAllOfClass(root(), GroupStreamPanel.class).get(index);
    }

    /** Opens a group page the way a group link does; the page (the last one opened). */
    protected FansGroupView3 openGroupPage(String group) {
        int before = ViewTools.findAllOfClass(root(), FansGroupView3.class).size();
        FansGroupManager.getInstance().enterGroupByName(activity, group);
        assertTrue(waitUntil(() -> ViewTools.findAllOfClass(root(), FansGroupView3.class).size() > before));
        return last(FansGroupView3.class);
    }

    /** Opens a group page the way a group link does and returns its main (全部) list. */
    protected GroupStreamPanel openGroup(String group) {
        return ViewTools.findFirstOfClass(openGroupPage(group), GroupStreamPanel.class);
    }

    /** The first shown TextView under the view whose text contains the text, or null. */
    protected static TextView textIn(View view, String text) {
        for (View v : ViewTools.findAllOfClass(view, TextView.class)) {
            if (v.isShown() && ((TextView) v).getText().toString().contains(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    protected List<CardFeed> rows(GroupStreamPanel panel) {
        List<CardFeed> feeds = new ArrayList<>();
        for (int i = 0; i < panel.getAdapter().size(); i++) {
            feeds.add(((CardBinding) panel.getAdapter().get(i)).feed);
        }
        return feeds;
    }

    protected boolean hasRow(GroupStreamPanel panel, long id) {
        for (CardFeed feed : rows(panel)) {
            if (feed.id == id) {
                return true;
            }
        }
        return false;
    }

    /** The card showing the post, scrolled into view; a row the list reloads is looked up again. */
    protected WaGroupStreamCombinationCard card(GroupStreamPanel panel, long id) {
        CardBinding[] shown = new CardBinding[1];
        assertTrue(waitUntil(() -> {
            for (int i = 0; i < panel.getAdapter().size(); i++) {
                CardBinding binding = (CardBinding) panel.getAdapter().get(i);
                if (binding.feed.id == id) {
                    panel.listView.scrollToPosition(i + 1);
                    shown[0] = binding;
                    return binding.getCardView() != null && binding.getCardView().mModel == binding
                            && binding.getCardView().isShown();
                }
            }
            return false;
        }));
        return (WaGroupStreamCombinationCard) shown[0].getCardView();
    }

    /** Card header "more" → menu item by its title. */
    protected void menu(GroupStreamPanel panel, long id, String title) {
        GroupCardView header = ViewTools.findFirstOfClass(card(panel, id), GroupCardView.class);
        View more = null;
        for (int i = 0; i < header.getChildCount(); i++) {
            if ("card_more".equals(header.getChildAt(i).getTag(cn.fenbedex.talkmoment.R.id.spider_tag))) {
                more = header.getChildAt(i);
            }
        }
        click(more);
        assertTrue(waitUntil(() -> item(title) != null));
        click(item(title));
    }

    private ShareMenuItem item(String title) {
        for (View v : ViewTools.findAllOfClass(root(), ShareMenuItem.class)) {
            if (v.isShown() && title.equals(((ShareMenuItem) v).getTitle())) {
                return (ShareMenuItem) v;
            }
        }
        return null;
    }

    /** The shown confirm dialog that asks this. */
    protected ConfirmDialog dialog(String message) {
        for (View v : ViewTools.findAllOfClass(root(), ConfirmDialog.class)) {
            if (v.isShown() && textIn(v, message) != null) {
                return (ConfirmDialog) v;
            }
        }
        return null;
    }

    protected boolean shows(String text) {
        TextView view = findText(text);
        return view != null;
    }

    /** A request to the stand-in server, as another client would send it. */
    protected static JSONObject api(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("talkmoment.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Posts a text into a group (the home group) as uid and returns the new post's id. */
    protected static long postText(int uid, String text) throws Exception {
        return postText(uid, HOME, text);
    }

    protected static long postText(int uid, String group, String text) throws Exception {
        JSONObject r = api("/group/lego/moment/post", new JSONObject().put("uid", uid).put("group", group).put("R", text).put("T", "{}"));
        return r.getJSONObject("result").getJSONObject("lego").getLong("id");
    }
}
