package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue strip: touching it picks the hue under the finger, keeping the current saturation and
 * value, and reports the new colour.
 */
public class ColorWheel extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0, 1, 1};
    private OnColorChangedListener listener;

    public ColorWheel(Context context) {
        super(context);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DisplayUtil.dpToPx(64));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, hsv[1], hsv[2]});
        }
        int pad = DisplayUtil.dpToPx(16);
        paint.setShader(new LinearGradient(pad, 0, getWidth() - pad, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(pad, pad, getWidth() - pad, getHeight() - pad, paint);
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        float x = pad + hsv[0] / 360f * (getWidth() - 2 * pad);
        canvas.drawRect(x - 2, pad / 2f, x + 2, getHeight() - pad / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pad = DisplayUtil.dpToPx(16);
        float fraction = (event.getX() - pad) / Math.max(1, getWidth() - 2 * pad);
        hsv[0] = Math.max(0, Math.min(1, fraction)) * 359f;
        invalidate();
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(hsv));
        }
        return true;
    }
}
