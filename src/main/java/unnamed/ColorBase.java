package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

/**
 * A text button drawn on a rounded rectangle whose fill and outline colours are set through paint.
 */
public class ColorBase extends TextView {

    public static class ShapePaint {
        public int fillColor = Color.WHITE;
        public int strokeColor = Color.TRANSPARENT;
        public int strokeWidth;
    }

    protected final ShapePaint paint = new ShapePaint();
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ColorBase(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.strokeWidth / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = rect.height() / 2;
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setColor(paint.fillColor);
        canvas.drawRoundRect(rect, radius, radius, drawPaint);
        if (paint.strokeWidth > 0) {
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setStrokeWidth(paint.strokeWidth);
            drawPaint.setColor(paint.strokeColor);
            canvas.drawRoundRect(rect, radius, radius, drawPaint);
        }
        super.onDraw(canvas);
    }
}
