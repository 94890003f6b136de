package unnamed;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A bar as wide as its parent and as tall as the status bar plus 48dp. Subclasses measure and
 * place their own children.
 */
public class BaseLayout extends ViewGroup {

    public BaseLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DisplayUtil.getStatusBarHeight() + DisplayUtil.dpToPx(48));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
