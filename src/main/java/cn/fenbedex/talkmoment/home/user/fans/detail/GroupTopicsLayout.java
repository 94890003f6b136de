/*
 * Shows at most three of a group's topic tags in a white TopicTagListLayout, with a
 * TagInstructionView on the right that opens a help page. setGroupModel parses the tags from the
 * model's extras JSON array. It hides the whole view when there are no tags and the current user
 * is not a member. Otherwise it passes the tags to the list, with the add control shown only for
 * members. After the add-topic dialog closes, the list is redrawn from the same list object.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.TagInstructionView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.topic.rank.RankedTopic;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.ThrottledClickListener;
import unnamed.UserManager;

/**
 * 圈子话题列表
 */
public class GroupTopicsLayout extends FrameLayout {

    private TopicTagListLayout topicTagList;
    private TagInstructionView instructionView;

    public GroupTopicsLayout(@NonNull Context context, boolean inEditMod) {
        super(context);

        topicTagList = new TopicTagListLayout(context, inEditMod);
        topicTagList.setBackgroundColor(0xFFFFFFFF);
        // Caps the visible chips at three; extra topics are still parsed but no chip is built for
        // them.
        topicTagList.setMaxChildCount(3);
        addView(topicTagList);

        instructionView = new TagInstructionView(context);
        instructionView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                AppContext.getInstance().openUrl("http://www.app.example/tagInstruct", null);
            }
        });
        addView(instructionView);
    }

    public void setGroupModel(final FansGroupModel groupModel) {

        final ArrayList<RankedTopic> topics = parseTopics(groupModel);

        // Hidden only when there are no tags and the user is also not a member; members still see
        // the empty row with its add control.
        if (topics.size() <= 0 && !groupModel.hasMember(UserManager.getInstance().getUserId())) {
            setVisibility(View.GONE);

            return;
        }

        setVisibility(View.VISIBLE);

        topicTagList.setGroupModel(groupModel);
        topicTagList.showTopics(topics, groupModel.hasMember(UserManager.getInstance().getUserId()));

        // The callback re-shows the same list object captured here, which is also the one the list
        // layout hands to the edit dialog.
        topicTagList.setOnBackFromAddTopicViewCallBack(new TopicTagListLayout.OnBackFromAddTopicListener() {
            @Override
            public void onBackFromAddTopic() {
                topicTagList.showTopics(topics, groupModel.hasMember(UserManager.getInstance().getUserId()));
            }
        });
    }



    /**
     * Each element of extras must carry id, text, display, size and subroot. A missing key or a
     * wrong type throws, the stack trace is printed, and the topics parsed before it are returned,
     * so the result can be partial but is never null.
     */
    private ArrayList<RankedTopic> parseTopics(final FansGroupModel groupModel) {
        final ArrayList<RankedTopic> topics = new ArrayList<>();

        try {
            if (groupModel.extras != null) {
                JSONObject temp = null;
                for (int i = 0; i < groupModel.extras.length(); i++) {
                    temp = groupModel.extras.getJSONObject(i);

                    RankedTopic topic = new RankedTopic();
                    topic.id = temp.getInt("id");
                    topic.text = temp.getString("text");
                    topic.display = temp.getString("display");
                    topic.size = temp.getInt("size");
                    topic.subroot = temp.getString("subroot");
                    // items starts as an empty list rather than null.
                    topic.items = new ArrayList<>();

                    topics.add(topic);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return topics;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        DisplayUtil.measureExactly(topicTagList, width, 0);
        DisplayUtil.measureExactly(instructionView, 0, 0);

        // Only the tag list sets the height; the instruction view overlays it.
        setMeasuredDimension(width, topicTagList.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(topicTagList, 0, 0);
        // The instruction view is right-aligned inside the default margin and centered vertically,
        // e.g. width 1080, margin 48 and a 60 px view give left 972.
        int itemLeft = getMeasuredWidth() - DisplayUtil.getDefaultMargin() - instructionView.getMeasuredWidth();
        int itemTop = (getMeasuredHeight() - instructionView.getMeasuredHeight()) / 2;
        DisplayUtil.layoutAt(instructionView, itemLeft, itemTop);
    }
}
