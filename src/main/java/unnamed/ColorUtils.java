package unnamed;

import android.graphics.Color;

/**
 * 颜色计算：提亮、变暗、透明度与对比色。
 */
public class ColorUtils {

    /** Moves each channel 40% of the way toward white. */
    public static int lighten(int color) {
        return android.support.v4.graphics.ColorUtils.blendARGB(color, Color.WHITE, 0.4f);
    }

    /** Keeps the hue and halves the opacity, for unselected items. */
    public static int dim(int color) {
        return withAlpha(color, Color.alpha(color) / 255f * 0.5f);
    }

    /** alpha runs from 0 (transparent) to 1 (opaque). */
    public static int withAlpha(int color, float alpha) {
        return android.support.v4.graphics.ColorUtils.setAlphaComponent(color, Math.round(alpha * 255));
    }

    /** Black on light colours, white on dark ones. */
    public static int contrastColor(int color) {
        return android.support.v4.graphics.ColorUtils.calculateLuminance(color | 0xff000000) > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
