/*
 * Draws two circles over an ImageView's image while showRing is true: a white stroke twice the
 * ring width, then a gradient ring on top of it. The constructor's type picks the stroke width. On
 * attach, clipping is turned off on the parent because the strokes reach 1 px past the view's half
 * height.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.DisplayUtil;

/**
 * 带有外圈的View
 */

public class GradientRingView extends ImageView {
    private Paint ringPaint, glowPaint;

    private boolean showRing = true;

    private float strokeWidth;

    public GradientRingView(Context context, int type) {
        super(context);

        // Type 0 gives 1dp, type 2 gives 2dp, and type 1 or any other value gives 1.5dp.
        switch (type) {
            case 0:
                strokeWidth = DisplayUtil.dpToPx(1);
                break;
            case 1:
                strokeWidth = DisplayUtil.floatDpToPx(1.5f);
                break;
            case 2:
                strokeWidth = DisplayUtil.dpToPx(2);
                break;
            default:
                strokeWidth = DisplayUtil.floatDpToPx(1.5f);
                break;
        }

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setColor(0xFFFFFFFF);
        glowPaint.setStyle(Paint.Style.STROKE);
        // The white stroke is twice as wide as the ring, so it shows on both sides of it.
        glowPaint.setStrokeWidth(strokeWidth * 2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
    }

    public GradientRingView(Context context) {
        // The one-argument constructor uses type 1, a 1.5dp ring.
        this(context, 1);
    }

    public void setRingVisible(boolean visible) {
        showRing = visible;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showRing) {
            // With height 120 and stroke 3, the radius is 58 and the 6 px stroke spans 55 to 61,
            // one pixel past the 60 px half height.
            canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, getMeasuredHeight() / 2.0f - strokeWidth + 1, glowPaint);

            // The gradient runs from the top-left corner to the centre and mirrors beyond it. A
            // new shader is built on every draw, so size changes are picked up.
            LinearGradient radialGradient = new LinearGradient(0, 0, getMeasuredWidth() / 2, getMeasuredHeight() / 2, 0xFF76DCFF, 0xFF117BFD, Shader.TileMode.MIRROR);
            ringPaint.setShader(radialGradient);
            // With the same numbers, the radius is 60 − 1.5 + 1 = 59.5 and the 3 px ring spans 58
            // to 61, covering the outer half of the white stroke.
            canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, getMeasuredHeight() / 2.0f - strokeWidth / 2 + 1, ringPaint);
        }
    }
}
