package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.ChatFragment;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.chat.list.WaChatListView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * Searches the posts of a group by keywords and shows the matches as chat cards.
 */
public class GroupChatSearchView extends LinearLayout {

    static final String SEARCH_URL = "http://api.service.example/group/lego/search";

    private final FansGroupModel mGroup;
    private final EditText mInput;
    private final WaChatListView mListView;
    private int mSearchSeq;

    public GroupChatSearchView(Context context, FansGroupModel group, boolean inChat) {
        super(context);
        mGroup = group;
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff5f5f5);
        addView(ChatFragment.backTitleBar(context, "搜索"), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout searchRow = new LinearLayout(context);
        mInput = new EditText(context);
        mInput.setHint("搜索圈内内容");
        mInput.setSingleLine();
        searchRow.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView searchButton = new TextView(context);
        searchButton.setText("搜索");
        searchButton.setPadding(24, 0, 24, 0);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mInput.getText().toString().trim());
            }
        });
        searchRow.addView(searchButton);
        addView(searchRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView = new WaChatListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void search(String keywords) {
        if (JsonUtils.isEmpty(keywords)) {
            return;
        }
        mListView.getAdapter().clear();
        final int seq = ++mSearchSeq;
        HttpHelper.get(SEARCH_URL + "?uid=" + AppUser.getUserId() + "&group=" + mGroup.groupId
                + "&keywords=" + android.net.Uri.encode(keywords) + "&page=0&limit=20", new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                if (seq != mSearchSeq) {
                    return;
                }
                JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                JSONObject result = object == null ? null : object.optJSONObject("result");
                JSONArray list = result == null ? null : result.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject lego = list.optJSONObject(i);
                    if (lego == null) {
                        continue;
                    }
                    CardFeed feed = CardFeed.parse(lego);
                    for (DataHolder holder : feed.content.items) {
                        mListView.addMessage(new ChatItemModel(feed, holder));
                    }
                }
            }
        });
    }
}
