package cn.fenbedex.talkmoment.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.chat.bar.InputBar;
import cn.fenbedex.talkmoment.chat.group.ChatGroupPage;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.chat.list.WaChatListRecommendGroupView;
import cn.fenbedex.talkmoment.chat.list.WaChatListView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.FeedTestBase;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView3;

import unnamed.JsonUtils;
import unnamed.ViewTools;

/** 讨论组: the group's posts as chat cards, lines sent from the chat bar and by others, a suggested topic, more recommended groups; 私聊. */
public class GroupChatTest extends FeedTestBase {

    private WaChatListView list(ChatFragment page) {
        return page.getMultiChatView().getChatListView();
    }

    private Set<String> kinds(ChatGroupPage page) {
        Set<String> kinds = new HashSet<>();
        for (ChatItemModel model : list(page).getAdapter()) {
            kinds.add(WaChatListView.cardTypeOf(model));
        }
        return kinds;
    }

    private void show(ChatGroupPage page, String kind) {
        for (int i = 0; i < list(page).getAdapter().size(); i++) {
            if (kind.equals(WaChatListView.cardTypeOf(list(page).getAdapter().get(i)))) {
                ((LinearLayoutManager) list(page).getLayoutManager()).scrollToPositionWithOffset(i, 0);
            }
        }
    }

    /** A shown line whose text is exactly the given one (the seed's posts only begin the same way). */
    private boolean hasLine(ChatFragment page, String text) {
        for (ChatItemModel model : list(page).getAdapter()) {
            JSONObject data = "new_line".equals(WaChatListView.cardTypeOf(model)) ? JsonUtils.parseObject(model.getContent()) : null;
            if (data != null && text.equals(data.optString("text"))) {
                return true;
            }
        }
        return false;
    }

    private void send(ChatFragment page, String text) {
        InputBar input = page.getChatBar().inputBar;
        input.getEditText().setText(text);
        ViewTools.findAllOfClass(input, TextView.class).get(1).performClick(); // 发送, after the edit box
    }

    @Test
    public void postsShowAsCardsAndALineIsSent() throws Exception {
        for (int i = 0; i < 10; i++) {
            api("/group/post", new JSONObject().put("founder_uid", 10004).put("name", "推荐圈" + i).put("desc", "d").put("visibility", "PUBLIC"));
        }
        api("/chat/message/post", new JSONObject().put("uid", 10004).put("room_id", HOME).put("content", "小红的一句话"));
        signInXiaoming();
        ChatGroupPage page = new ChatGroupPage(activity, HOME, "聊点大家庭", 0);
        AppContext.getInstance().pushPage(page);

        assertTrue(waitUntil(() -> kinds(page).containsAll(java.util.Arrays.asList("new_line", "image", "multi_image", "news", "topic_change", "commend_group"))));
        assertTrue(page.getRoom().isBegin());
        assertTrue(waitUntil(() -> hasLine(page, "小红的一句话")));

        send(page, "大家好");
        assertTrue(waitUntil(() -> hasLine(page, "大家好")));

        // A suggested topic is said in the open chat.
        show(page, "topic_change");
        assertTrue(waitUntil(() -> textIn(page, "美食") != null));
        click(textIn(page, "美食"));
        assertTrue(waitUntil(() -> hasLine(page, "美食")));

        // "为你推荐" shows a first page of four groups; its footer, scrolled to, brings the next ones until 没有更多.
        show(page, "commend_group");
        assertTrue(waitUntil(() -> ViewTools.findFirstOfClass(page, WaChatListRecommendGroupView.class) != null));
        WaRecycleView<FansGroupModel> groups = ViewTools.findFirstOfClass(ViewTools.findFirstOfClass(page, WaChatListRecommendGroupView.class), WaRecycleView.class);
        assertEquals(4, groups.getAdapter().size());
        assertTrue(waitUntil(() -> {
            groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
            return textIn(groups, "没有更多") != null;
        }));
        Set<String> ids = new HashSet<>();
        for (FansGroupModel group : groups.getAdapter()) {
            ids.add(group.groupId);
        }
        assertTrue(groups.getAdapter().size() > 8);
        assertEquals(groups.getAdapter().size(), ids.size());
    }

    @Test
    public void privateChatShowsTheOfficialAccountsLine() throws Exception {
        signInXiaoming();
        restartAfterAccountChange();
        // Opened from within the group room of 游戏开黑, through 聊点圈's page and its 私聊.
        ChatGroupPage room = new ChatGroupPage(activity, GAMES, "游戏开黑", 0);
        AppContext.getInstance().pushPage(room);
        assertTrue(waitUntil(() -> list(room).getAdapter().size() > 0));
        FansGroupView3 page = openGroupPage(HOME);
        assertTrue(waitUntil(() -> textIn(page, "私聊") != null));
        click(textIn(page, "私聊"));
        assertTrue(waitUntil(() -> !(last(ChatFragment.class) instanceof ChatGroupPage)));
        ChatFragment chat = last(ChatFragment.class);
        assertTrue(waitUntil(() -> hasLine(chat, "有问题随时找我")));
        send(chat, "我的问题");
        assertTrue(waitUntil(() -> hasLine(chat, "我的问题")));
    }
}
