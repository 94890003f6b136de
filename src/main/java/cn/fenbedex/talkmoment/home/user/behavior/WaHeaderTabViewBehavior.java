package cn.fenbedex.talkmoment.home.user.behavior;

import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import cn.fenbedex.corelib.core.ResultCallback;

/**
 * Keeps the tab bar right below the header (the child tagged "head") and reports the header's
 * offset (its translation, 0 or negative) to the listener on every move.
 */
public class WaHeaderTabViewBehavior extends CoordinatorLayout.Behavior<View> {

    private ResultCallback<Float> offsetListener;

    public void setOnOffsetChangedListener(ResultCallback<Float> listener) {
        this.offsetListener = listener;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return "head".equals(dependency.getTag());
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        child.setTranslationY(dependency.getMeasuredHeight() + dependency.getTranslationY());
        if (offsetListener != null) {
            offsetListener.onResult(dependency.getTranslationY());
        }
        return true;
    }
}
