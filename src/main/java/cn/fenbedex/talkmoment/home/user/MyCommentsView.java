package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.DisplayUtil;
import unnamed.UserManager;

/**
 * Full-height page "我评论的": a title bar on top and a GroupStreamPanel of type -1 (the posts the
 * current user commented on) filling the rest.
 */
public class MyCommentsView extends ViewGroup {

    private final GroupStreamPanel contentList;
    private TitleBar titleView;

    public MyCommentsView(final Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        titleView = new TitleBar(context);
        titleView.setTitle("我评论的");
        addView(titleView);
        contentList = new GroupStreamPanel(getContext(), UserManager.getInstance().getUserId(), -1);
        contentList.setBackgroundColor(DisplayUtil.getColorRes(R.color.background_common));
        addView(contentList);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        DisplayUtil.measureExactly(titleView, width, 0);
        DisplayUtil.measureExactly(contentList, width, height - titleView.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(titleView, 0, 0);
        DisplayUtil.layoutAt(contentList, 0, titleView.getMeasuredHeight());
    }
}
