package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.DisplayUtil;

/**
 * 安利好友: the link that invites friends on behalf of a user.
 */
public class RecommendFriendsView extends LinearLayout {
    private final TitleBar titleBar;
    private final TextView linkView;

    public RecommendFriendsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        titleBar = new TitleBar(context);
        addView(titleBar);
        linkView = new TextView(context);
        linkView.setTextSize(16);
        linkView.setTextColor(0xFF424242);
        linkView.setGravity(Gravity.CENTER);
        linkView.setTextIsSelectable(true);
        int padding = DisplayUtil.dpToPx(24);
        linkView.setPadding(padding, padding, padding, padding);
        addView(linkView);
    }

    public void setUid(int uid) {
        linkView.setText("把这个链接分享给好友，一起来聊点吧：\nhttp://app.example/share?uid=" + uid);
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }
}
