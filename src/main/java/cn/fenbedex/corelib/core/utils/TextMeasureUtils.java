package cn.fenbedex.corelib.core.utils;

import android.graphics.Paint;

public class TextMeasureUtils {

    /**
     * The width in px of text drawn with paint, rounded up.
     */
    public static int measureTextWidth(Paint paint, String text) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    /**
     * The width in px of text at the given text size (px), rounded up.
     */
    public static int getTextWidth(int textSize, String text) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return measureTextWidth(paint, text);
    }

    /**
     * The baseline y that centres one line drawn with paint vertically in a box of the given height.
     */
    public static float getBaselineY(int height, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return height / 2f - (metrics.ascent + metrics.descent) / 2f;
    }
}
