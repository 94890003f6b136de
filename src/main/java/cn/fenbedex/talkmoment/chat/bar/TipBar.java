package cn.fenbedex.talkmoment.chat.bar;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.fenbedex.talkmoment.chat.ChatBarInterface;

import unnamed.DisplayUtil;

/**
 * The hint shown in place of the input while the chat bar is in tip mode.
 */
public class TipBar extends TextView {

    private ChatBarInterface chatBarInterface;
    private boolean inStory;

    public TipBar(Context context) {
        super(context);
        setText("点击输入，和大家聊聊");
        setTextSize(14);
        setTextColor(0xff808080);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(DisplayUtil.dpToPx(16), 0, DisplayUtil.dpToPx(16), 0);
    }

    public void setChatBarInterface(ChatBarInterface chatBarInterface) {
        this.chatBarInterface = chatBarInterface;
    }

    public void setIsInStory(boolean inStory) {
        this.inStory = inStory;
    }
}
