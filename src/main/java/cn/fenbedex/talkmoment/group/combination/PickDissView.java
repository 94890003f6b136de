/*
 * Shows two side-by-side choice buttons, PICK on the left and DISS on the right, and reports which
 * one was tapped through a ResultCallback<Boolean>. The outer view fixes its own height at
 * itemHeight and gives both ChoiceButtons the same exact size. Each button then centres its title
 * and subtitle as a stacked pair. Both buttons share this view as click listener, and onClick
 * turns the tapped view into true for pick or false for diss.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;

public class PickDissView extends FrameLayout implements View.OnClickListener {
    /**
     * Pixel sizes are converted from dp when the view is created. verticalPadding is taken off
     * both the top and the bottom of itemHeight to get the button height, and horizontalGap sits
     * left of, between and right of the buttons.
     */
    private int verticalPadding = DisplayUtil.dpToPx(12);
    private int horizontalGap = DisplayUtil.dpToPx(16);
    private int itemHeight = DisplayUtil.dpToPx(74);

    private ChoiceButton pickView, dissView;

    private ResultCallback<Boolean> callback;

    public PickDissView(@NonNull Context context) {
        super(context);

        // dissView is added first, but layout places pickView at the left edge, so child order
        // does not decide position.
        dissView = new ChoiceButton(context);
        dissView.setPickState(false);
        dissView.setOnClickListener(this);
        addView(dissView);

        pickView = new ChoiceButton(context);
        pickView.setPickState(true);
        pickView.setOnClickListener(this);
        addView(pickView);
    }

    /**
     * The callback may stay null; clicks are then ignored.
     */
    public void setCallback(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so the view is always itemHeight tall.
        int height = itemHeight;

        // Three gaps share the width with two buttons: at width 1000 and gap 48, each button is
        // (1000 - 144) / 2 = 428 wide.
        int itemWidth = (width - horizontalGap * 3) / 2;
        int itemHeight = height - verticalPadding * 2;

        DisplayUtil.measureExactly(dissView, itemWidth, itemHeight);
        DisplayUtil.measureExactly(pickView, itemWidth, itemHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = horizontalGap;
        int y = verticalPadding;

        DisplayUtil.layoutAt(pickView, x, y);
        // This moves past the first button plus one gap, so in the example above the second button
        // starts at 48 + 428 + 48 = 524.
        x += horizontalGap + pickView.getMeasuredWidth();
        DisplayUtil.layoutAt(dissView, x, y);
    }

    @Override
    public void onClick(View v) {
        // Any view other than dissView counts as a pick.
        boolean pick = v != dissView;
        if (callback != null) {
            callback.onResult(pick);
        }
    }

    class ChoiceButton extends FrameLayout {

        private TextView titleView, subtitleView;

        public ChoiceButton(@NonNull Context context) {
            super(context);

            titleView = new TextView(context);
            titleView.setTextSize(20);
            titleView.getPaint().setFakeBoldText(true);
            addView(titleView);

            subtitleView = new TextView(context);
            subtitleView.setTextSize(12);
            subtitleView.setTextColor(0xffA6A6A6);
            addView(subtitleView);
        }

        /**
         * Sets the text, colours and background for one of two fixed looks; calling it again
         * switches the look.
         */
        public void setPickState(boolean pick) {
            if (pick) {
                titleView.setText("PICK");
                titleView.setTextColor(0xff159C00);
                subtitleView.setText("认为该条可以发布");
                setBackgroundResource(R.drawable.bg_group_pick_choice_yellow);
            } else {
                titleView.setText("DISS");
                titleView.setTextColor(0xffFF3B30);
                subtitleView.setText("认为该条不可发布");
                setBackgroundResource(R.drawable.bg_group_pick_diss_red);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The button takes whatever size the parent passes, which PickDissView sets exactly.
            // Both labels are measured unconstrained, so they keep their natural size.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            titleView.measure(0, 0);
            subtitleView.measure(0, 0);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The top offset centres the combined height of both labels; each label is then
            // centred horizontally on its own.
            int y = (getMeasuredHeight() - titleView.getMeasuredHeight() - subtitleView.getMeasuredHeight()) / 2;
            DisplayUtil.layoutAt(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2, y);
            y += titleView.getMeasuredHeight();
            DisplayUtil.layoutAt(subtitleView, (getMeasuredWidth() - subtitleView.getMeasuredWidth()) / 2, y);
        }
    }
}
