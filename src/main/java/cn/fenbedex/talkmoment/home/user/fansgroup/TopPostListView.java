package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.group.CardActionListener;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

/**
 * The group's pinned posts, one "置顶" row each; a row opens the post's detail page. Without posts
 * it shows a short empty line.
 */
public class TopPostListView extends LinearLayout {

    private final CardActionListener listener;

    private final boolean isFan;

    private JSONArray datas;

    public TopPostListView(Context context, CardActionListener listener, boolean isFan) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
        this.isFan = isFan;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        reload();
    }

    public void showEmpty() {
        datas = null;
        removeAllViews();
        TextView empty = createRow("还没有置顶的帖子");
        empty.setTextColor(0xffa6a6a6);
        empty.setGravity(Gravity.CENTER);
        addView(empty);
    }

    public void reload() {
        if (datas == null) {
            return;
        }

        removeAllViews();
        for (int i = 0; i < datas.length(); i++) {
            JSONObject lego = datas.optJSONObject(i);
            if (lego == null) {
                continue;
            }

            final CardFeed feed = CardFeed.parse(lego);
            TextView row = createRow("置顶  " + summaryOf(feed));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JsonUtils.isFastClick()) {
                        return;
                    }
                    GroupNotificationDetailView detailView = new GroupNotificationDetailView(getContext(), feed, isFan);
                    detailView.setLastPageListBridge(listener);
                    AppContext.getInstance().openPage(detailView);
                }
            });
            addView(row);
        }
    }

    private String summaryOf(CardFeed feed) {
        for (DataHolder item : feed.content.items) {
            if (!TextUtils.isEmpty(item.getSummary())) {
                return item.getSummary();
            }
        }
        for (DataHolder item : feed.content.items) {
            if ("text".equals(item.getType())) {
                return JsonUtils.parseObject(item.getData()).optString("text");
            }
        }
        return "[" + feed.type + "]";
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(14);
        row.setTextColor(0xff424242);
        row.setSingleLine();
        row.setEllipsize(TextUtils.TruncateAt.END);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int margin = DisplayUtil.dpToPx(16);
        row.setPadding(margin, 0, margin, 0);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(40)));
        return row;
    }
}
