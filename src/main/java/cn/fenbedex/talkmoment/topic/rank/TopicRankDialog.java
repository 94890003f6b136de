package cn.fenbedex.talkmoment.topic.rank;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import unnamed.DisplayUtil;

/**
 * 榜单 of one topic: the groups under it in the server's order; a row opens that group.
 */
public class TopicRankDialog extends LinearLayout {

    private final RankedTopic topic;

    public TopicRankDialog(Context context, RankedTopic topic) {
        super(context);
        this.topic = topic;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText("#" + topic.text + "# 圈子榜单");
        titleView.setTextSize(17);
        titleView.setTextColor(0xff424242);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(48)));

        FansGroupManager.getInstance().getTopic(topic.id, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                JSONArray groups = json == null ? null : json.optJSONArray("groups");
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject group = groups.optJSONObject(i);
                    if (group != null) {
                        TopicRankDialog.this.topic.items.add(FansGroupManager.toGroupModel(group));
                    }
                }
                showRanks();
            }
        });
    }

    private void showRanks() {
        int margin = DisplayUtil.dpToPx(16);
        for (int i = 0; i < topic.items.size(); i++) {
            final FansGroupModel group = topic.items.get(i);
            TextView row = new TextView(getContext());
            row.setText((i + 1) + ".  " + group.groupName + "    成员 " + group.memberSize);
            row.setTextSize(15);
            row.setTextColor(0xff424242);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(margin, 0, margin, 0);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FansGroupManager.getInstance().enterGroupByName(getContext(), group.groupId);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(44)));
        }
    }
}
