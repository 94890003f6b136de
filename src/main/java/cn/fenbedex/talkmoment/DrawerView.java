package cn.fenbedex.talkmoment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.DisplayUtil;

/**
 * A side drawer: the main view fills the screen and the content view slides in from the left over
 * it, to 80% of the width. While open, a tap on the uncovered part of the main view closes it.
 */
public class DrawerView extends FrameLayout {
    private View contentView;
    private View mainView;
    private final View scrim;
    private float openRatio;
    private ValueAnimator animator;

    public DrawerView(Context context) {
        super(context);
        scrim = new View(context);
        scrim.setBackgroundColor(0x66000000);
        scrim.setVisibility(GONE);
        scrim.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    close();
                }
                return true;
            }
        });
        addView(scrim);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view);
    }

    public void setMainView(View view) {
        if (mainView != null) {
            removeView(mainView);
        }
        mainView = view;
        addView(view, 0);
    }

    public boolean isOpen() {
        return openRatio > 0;
    }

    public void open() {
        animateTo(1f);
    }

    public void close() {
        animateTo(0f);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        openRatio = target;
        scrim.setVisibility(target > 0 ? VISIBLE : GONE);
        final float from = contentView == null ? 0 : contentView.getTranslationX();
        final float to = target > 0 ? 0 : -getDrawerWidth();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (contentView != null) {
                    contentView.setTranslationX((Float) animation.getAnimatedValue());
                }
            }
        });
        animator.start();
    }

    private int getDrawerWidth() {
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : DisplayUtil.getScreenWidth();
        return width * 4 / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mainView != null) {
            DisplayUtil.measureExactly(mainView, width, height);
        }
        DisplayUtil.measureExactly(scrim, width, height);
        if (contentView != null) {
            DisplayUtil.measureExactly(contentView, width * 4 / 5, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mainView != null) {
            DisplayUtil.layoutAt(mainView, 0, 0);
        }
        DisplayUtil.layoutAt(scrim, 0, 0);
        if (contentView != null) {
            DisplayUtil.layoutAt(contentView, 0, 0);
            if (openRatio == 0 && (animator == null || !animator.isRunning())) {
                contentView.setTranslationX(-contentView.getMeasuredWidth());
            }
        }
    }
}
