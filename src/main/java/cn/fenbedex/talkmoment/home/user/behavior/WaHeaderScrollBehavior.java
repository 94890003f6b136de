package cn.fenbedex.talkmoment.home.user.behavior;

import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;

import unnamed.DisplayUtil;

/**
 * Collapsing header: scrolling the list up first moves the header up until only a title-bar-high
 * strip (status bar + action bar) is left; pulling down at the list's top brings it back.
 */
public class WaHeaderScrollBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child,
            @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull View child,
            @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy <= 0) {
            return;
        }

        float current = child.getTranslationY();
        float newY = Math.max(-maxOffset(child), current - dy);
        consumed[1] = (int) (current - newY);
        child.setTranslationY(newY);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child,
            @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type) {
        if (dyUnconsumed >= 0) {
            return;
        }

        child.setTranslationY(Math.min(0, child.getTranslationY() - dyUnconsumed));
    }

    private int maxOffset(View child) {
        int titleHeight = DisplayUtil.getStatusBarHeight() + DisplayUtil.getActionBarHeight();
        return Math.max(0, child.getMeasuredHeight() - titleHeight);
    }
}
