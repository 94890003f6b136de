package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;
import cn.fenbedex.talkmoment.widget.TitleBar;

/**
 * A member's posts, opened by the group's host from the member grid; the host manages the member
 * from the posts' author menu.
 */
public class FansGroupPage extends LinearLayout {

    private int uid;

    public FansGroupPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setGroupModel(FansGroupModel group) {
        removeAllViews();

        TitleBar titleBar = new TitleBar(getContext());
        titleBar.setTitle(group.groupName + " · 成员投稿");
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        GroupStreamPanel posts = new GroupStreamPanel(getContext(), uid, 3);
        posts.setGroupModel(group);
        addView(posts, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        posts.refresh();
    }
}
