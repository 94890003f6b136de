package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.MenuItemView;

import unnamed.DisplayUtil;
import unnamed.PopupManager;
import unnamed.UserManager;

/**
 * The user's own menu (shown from the user home): rows for the posts the user wrote, liked,
 * commented on and keeps, each opening its list page. Rows stack from the top.
 */
public class FansGroupMember extends ViewGroup {

    public FansGroupMember(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        addRow("我投稿的", 8);
        addRow("我赞过的", 1);
        addRow("我评论的", -1);
        addRow("我收藏的", 0);
    }

    private void addRow(String name, final int type) {
        MenuItemView row = new MenuItemView(getContext(), name);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }
                View page;
                if (type == 8) {
                    page = new MyPostsView(getContext());
                } else if (type == 1) {
                    page = new MyLikesView(getContext());
                } else if (type == -1) {
                    page = new MyCommentsView(getContext());
                } else {
                    page = new MyCollectionsView(getContext());
                }
                AppContext.getInstance().showPage(page, new PopupManager.PopupAdapterCallback());
            }
        });
        addView(row);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuItemView) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = DisplayUtil.getStatusBarHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuItemView) {
                DisplayUtil.layoutAt(child, 0, y);
                y += child.getMeasuredHeight();
            }
        }
    }
}
