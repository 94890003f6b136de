package cn.fenbedex.talkmoment.home.user.behavior;

import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import unnamed.DisplayUtil;

/**
 * Keeps the pages right below the header (the child tagged "head") and its 40dp tab bar.
 */
public class WaHeaderViewPagerBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return "head".equals(dependency.getTag());
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        child.setTranslationY(dependency.getMeasuredHeight() + dependency.getTranslationY() + DisplayUtil.dpToPx(40));
        return true;
    }
}
