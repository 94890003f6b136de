package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;
import cn.fenbedex.talkmoment.widget.TitleBar;

/**
 * The posts of a group that wait for an auditor's pick (list type 6, as the group page's 待选 tab).
 */
public class AuditPage extends LinearLayout {

    public AuditPage(Context context, String groupId) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("待审核投稿");
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        GroupStreamPanel pendingList = new GroupStreamPanel(groupId, context, 6);
        pendingList.setIsAuditor(true);
        pendingList.setNeedAudit(true);
        pendingList.setIsGroup(true);
        addView(pendingList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        pendingList.refresh();
    }
}
