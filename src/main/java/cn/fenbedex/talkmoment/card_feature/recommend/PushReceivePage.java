package cn.fenbedex.talkmoment.card_feature.recommend;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

/**
 * The page a push notification opens: a title bar with the push's topic (推送 without one) and the pushed text.
 */
public class PushReceivePage extends LinearLayout {
    private final TextView contentView;
    private final TitleBar titleBar;

    public PushReceivePage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        titleBar = new TitleBar(context);
        titleBar.setTitle("推送");
        addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = new TextView(context);
        contentView.setTextSize(16);
        contentView.setTextColor(0xff424242);
        int padding = DisplayUtil.dpToPx(16);
        contentView.setPadding(padding, padding, padding, padding);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(ChatMessage message, boolean animate) {
        contentView.setText(message.content);
        WaTopicTipModel topic = (WaTopicTipModel) message.topicTip;
        if (topic != null && !JsonUtils.isEmpty(topic.getDisplay())) {
            titleBar.setTitle(topic.getDisplay());
        }
    }
}
