package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.topic.rank.RankedTopic;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

/**
 * Edits a group's topics: the chips in edit mode, where tapping one removes it from the group
 * (group/topics/remove) and from the shared list; 完成 closes the popup.
 */
public class TopicEditDialog extends LinearLayout {

    private final TopicTagListLayout tagList;

    public TopicEditDialog(Context context, final FansGroupModel group, final ArrayList<RankedTopic> topics) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView doneButton = new TextView(context);
        doneButton.setText("完成");
        doneButton.setTextSize(16);
        doneButton.setTextColor(0xff4a90e2);
        doneButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        int margin = DisplayUtil.dpToPx(16);
        doneButton.setPadding(margin, 0, margin, 0);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().dismissPopup();
            }
        });
        addView(doneButton, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(48)));

        tagList = new TopicTagListLayout(context, true);
        tagList.setGroupModel(group);
        tagList.setOnRemoveTopicClickListener(new TopicChipView.OnRemoveTopicClickListener() {
            @Override
            public void onRemoveClick(final RankedTopic topic) {
                FansGroupManager.getInstance().removeTopics(group.groupId, new int[]{topic.id}, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (!JsonUtils.isResponseValid((String) result)) {
                            JsonUtils.showToast(getContext(), "删除失败，请稍后重试");
                            return;
                        }
                        topics.remove(topic);
                        tagList.showTopics(topics, true);
                    }
                });
            }
        });
        addView(tagList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tagList.showTopics(topics, true);
    }
}
