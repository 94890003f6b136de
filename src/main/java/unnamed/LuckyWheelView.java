package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize wheel: one coloured slice per prize (name and icon) under a pointer at the top, with a
 * start button in the middle. Slice 1 is the first prize; positions count against the list order,
 * so position p stops on prize (count + 1 - p) % count.
 */
public class LuckyWheelView extends FrameLayout {
    private static final int ICON_SIZE = DisplayUtil.dpToPx(40);

    public static class Config {
        private Integer[] colors = new Integer[0];
        private String[] names = new String[0];
        private List<Bitmap> icons = new ArrayList<>();
        private int mode;
        private int count;
        private int textColor = Color.WHITE;
        private float textSize = DisplayUtil.dpToPx(14);

        public Config setColors(Integer[] colors) {
            this.colors = colors;
            return this;
        }

        public Config setNames(String[] names) {
            this.names = names;
            return this;
        }

        public Config setIcons(List<Bitmap> icons) {
            this.icons = icons;
            return this;
        }

        public Config setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Config setCount(int count) {
            this.count = count;
            return this;
        }

        public Config setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Config setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Config build() {
            return this;
        }
    }

    private Config config = new Config();
    private RotateListener rotateListener;
    private final PanView panView;
    private final ImageView startButton;
    private boolean rotating;

    public LuckyWheelView(Context context) {
        super(context);
        panView = new PanView(context);
        addView(panView);
        startButton = new ImageView(context);
        GradientDrawable start = new GradientDrawable();
        start.setShape(GradientDrawable.OVAL);
        start.setColor(0xFFFF7100);
        start.setSize(DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(64));
        startButton.setImageDrawable(start);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rotating && rotateListener != null) {
                    rotateListener.onStartClick(startButton);
                }
            }
        });
        addView(startButton, new LayoutParams(DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(64), android.view.Gravity.CENTER));
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setConfig(Config config) {
        this.config = config;
        panView.setRotation(0);
        panView.invalidate();
    }

    /** Scales the prize icons to one size; a missing icon stays null. */
    public static List<Bitmap> processBitmaps(List<Bitmap> bitmaps) {
        List<Bitmap> result = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            result.add(bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true));
        }
        return result;
    }

    private int count() {
        return Math.min(config.count, Math.min(config.colors.length, config.names.length));
    }

    /** Spins a few turns and stops with the slice of the given position under the pointer. */
    public void startRotate(final int position) {
        final int count = count();
        if (count == 0 || rotating) {
            return;
        }
        final int index = ((count + 1 - position) % count + count) % count;
        float sweep = 360f / count;
        float target = 360f * 5 + (360f - (index * sweep + sweep / 2));
        ValueAnimator animator = ValueAnimator.ofFloat(0, target);
        animator.setDuration(3000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                panView.setRotation((Float) animation.getAnimatedValue() % 360f);
                if (rotateListener != null) {
                    rotateListener.onRotateUpdate(animation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rotating = false;
                if (rotateListener != null) {
                    rotateListener.onRotateEnd(position, config.names[index]);
                }
            }
        });
        rotating = true;
        animator.start();
    }

    /** The slices, drawn clockwise from the top. */
    private class PanView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();

        PanView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = count();
            if (count == 0) {
                return;
            }
            float size = Math.min(getWidth(), getHeight());
            bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
            float sweep = 360f / count;
            float radius = size / 2;
            for (int i = 0; i < count; i++) {
                float start = -90 + i * sweep;
                paint.setColor(config.colors[i]);
                canvas.drawArc(bounds, start, sweep, true, paint);
                double middle = Math.toRadians(start + sweep / 2);
                float x = bounds.centerX() + (float) (Math.cos(middle) * radius * 0.7);
                float y = bounds.centerY() + (float) (Math.sin(middle) * radius * 0.7);
                paint.setColor(config.textColor);
                paint.setTextSize(config.textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(config.names[i], x, y, paint);
                Bitmap icon = i < config.icons.size() ? config.icons.get(i) : null;
                if (icon != null) {
                    float ix = bounds.centerX() + (float) (Math.cos(middle) * radius * 0.45);
                    float iy = bounds.centerY() + (float) (Math.sin(middle) * radius * 0.45);
                    canvas.drawBitmap(icon, ix - icon.getWidth() / 2f, iy - icon.getHeight() / 2f, null);
                }
            }
        }
    }
}
