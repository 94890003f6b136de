/*
 * Full-screen page with a title bar above a GroupStreamPanel that lists the current user's feeds
 * of a given type. The public constructor uses type 1, while the protected one lets a subclass
 * supply another title and type. On measure the panel takes whatever height the title leaves, and
 * on layout it is stacked directly below the title.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.DisplayUtil;
import unnamed.UserManager;

public class MyLikesView extends ViewGroup {
    //我赞过的
    private final GroupStreamPanel contentList;
    private TitleBar titleView;

    public MyLikesView(final Context context) {
        this(context, "我赞过的", 1);
    }

    /** The same page for another of the user's lists (GroupStreamPanel type). */
    protected MyLikesView(final Context context, String title, int type) {
        super(context);

        setBackgroundColor(Color.WHITE);

        titleView = new TitleBar(context);
        titleView.setTitle(title);
        addView(titleView);

        contentList = new GroupStreamPanel(getContext(), UserManager.getInstance().getUserId(),
                type);
        contentList.setBackgroundColor(DisplayUtil.getColorRes(R.color.background_common));

        addView(contentList);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only calls the superclass; there is no cleanup of its own.
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(titleView, width, 0);
        // The panel's height is the total height minus the title's measured height. For example,
        // 1000 px tall with a 120 px title gives 880 px.
        DisplayUtil.measureExactly(contentList, width, height - titleView.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(titleView, 0, 0);
        // Children are placed at fixed offsets from the top-left, ignoring the left and top
        // arguments.
        DisplayUtil.layoutAt(contentList, 0, titleView.getMeasuredHeight());
    }
}
