/*
 * Lays out a top bar with a round dark back button on the left and an optional view on the right,
 * both centered vertically in the area below the status bar. The bar's height is the back button's
 * height plus vertical padding on both sides plus the status bar height. Clicking back calls
 * handleBack and then finishBack on the app context.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.talkmoment.AppContext;

public class TopBarView extends FrameLayout {

    /**
     * Null until setRightView; measuring and layout skip it while null.
     */
    private View rightView;
    /**
     * Assigned inside BackButton's constructor, which writes this outer field, so setBackResId
     * works once the constructor has built backButton.
     */
    private ImageView backIcon;
    private final int paddingH = DisplayUtil.dpToPx(12);
    private final int paddingV = DisplayUtil.dpToPx(8);
    private final int statusBarHeight = DisplayUtil.getStatusBarHeight();
    private BackButton backButton;

    public TopBarView(@NonNull Context context) {
        super(context);

        backButton = new BackButton(context);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().handleBack();
                AppContext.getInstance().finishBack();
            }
        });
        addView(backButton);
    }

    /**
     * Each call adds the view as a child, but only the most recent one is measured and laid out.
     */
    public void setRightView(View rightView) {
        this.rightView = rightView;
        addView(this.rightView);
    }

    public void setBackResId(int resId) {
        backIcon.setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Spec 0 is UNSPECIFIED, so the child picks its own size; BackButton always reports 32dp.
        backButton.measure(0, 0);

        // For example, with a 72 px status bar, 24 px padding and a 96 px button, the height is 96
        // + 48 + 72 = 216.
        int height = backButton.getMeasuredHeight() + paddingV * 2 + statusBarHeight;

        if (rightView != null) {
            rightView.measure(0, 0);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // (s + H − h) / 2 centers the child in the band below the status bar; with the numbers
        // above, (72 + 216 − 96) / 2 = 96, which is the status bar plus the padding.
        DisplayUtil.layoutAt(backButton, paddingH, (statusBarHeight + getMeasuredHeight() - backButton.getMeasuredHeight()) / 2);

        if (rightView != null) {
            DisplayUtil.layoutAt(rightView, getMeasuredWidth() - paddingH - rightView.getMeasuredWidth(), (statusBarHeight + getMeasuredHeight() - rightView.getMeasuredHeight()) / 2);
        }
    }

    class BackButton extends FrameLayout {

        /**
         * The 16dp corner radius is half of this 32dp size, so the background is a circle.
         */
        private int size = DisplayUtil.dpToPx(32);
        private int iconSize = DisplayUtil.dpToPx(24);

        public BackButton(@NonNull Context context) {
            super(context);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xbd000000);
            drawable.setCornerRadius(DisplayUtil.dpToPx(16));
            setBackgroundDrawable(drawable);

            backIcon = new ImageView(context);
            backIcon.setImageResource(2131230882);
            addView(backIcon);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's specs: always a 32dp square with the 24dp icon centered,
            // leaving 4dp on each side.
            setMeasuredDimension(size, size);

            DisplayUtil.measureExactly(backIcon, iconSize, iconSize);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            DisplayUtil.layoutAt(backIcon, (getMeasuredWidth() - backIcon.getMeasuredWidth()) / 2, (getMeasuredHeight() - backIcon.getMeasuredHeight()) / 2);
        }
    }

}
