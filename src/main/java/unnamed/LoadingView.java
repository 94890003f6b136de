/*
 * A full-size overlay that centers a spinning 28dp loading drawable. show and hide start and stop
 * the rotation and toggle visibility. The stopped flag lets onAttachedToWindow restart the spin
 * only when hide has not been called since the last show. Detaching always clears the animation. A
 * nonzero blankPadding moves the spinner up by half its value during layout.
 */
package unnamed;

import cn.fenbedex.talkmoment.R;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * 绘制菊花等待条
 */

public class LoadingView extends FrameLayout{

    private Animation spinAnimation;
    /**
     * Set by hide and cleared by show. It starts false, so a freshly attached view spins without
     * show being called.
     */
    private boolean stopped = false;

    private View spinnerView;
    private int spinnerSize = DisplayUtil.dpToPx(28);

    private int blankPadding;

    public LoadingView(@NonNull Context context) {
        super(context);

        spinnerView = new View(context);
        spinnerView.setBackgroundResource(R.drawable.loading);
        addView(spinnerView);
        spinAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
        spinAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Takes effect on the next measure pass; no relayout is requested here.
     */
    public void shrinkSize() {
        spinnerSize = DisplayUtil.dpToPx(20);
    }

    public void setBlankPadding(int padding) {
        this.blankPadding = padding;
    }

    public void hide() {
        stopped = true;
        spinnerView.clearAnimation();
        setVisibility(GONE);
    }

    public void show() {
        // Running hide first clears any current animation; the flag is then cleared and the spin
        // restarts.
        hide();
        stopped = false;
        spinnerView.startAnimation(spinAnimation);
        setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (stopped){
            return;
        }

        spinnerView.startAnimation(spinAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        spinnerView.clearAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(spinnerView, spinnerSize, spinnerSize);

        // Takes the spec sizes as they are, whatever the mode, so it fills whatever space the
        // parent offers.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int spinnerLeft = (getMeasuredWidth() - spinnerView.getMeasuredWidth()) / 2;
        int spinnerTop = (getMeasuredHeight() - spinnerView.getMeasuredHeight()) / 2;

        if (blankPadding != 0){
            // Example: a height of 800, blankPadding 100 and a 84px spinner give a top of
            // (800-100-84)/2 = 308 instead of the centered 358.
            spinnerTop = (getMeasuredHeight() - blankPadding - spinnerView.getMeasuredHeight()) / 2;
        }
        DisplayUtil.layoutAt(spinnerView, spinnerLeft, spinnerTop);
    }
}
