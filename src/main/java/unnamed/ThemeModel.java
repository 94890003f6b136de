/*
 * Holds a theme's background and foreground colors, starting at white and a fixed foreground
 * value. Setting the background also derives its contrast color through ColorUtils.
 */
package unnamed;

import android.graphics.Color;

public class ThemeModel {

    private int bgColor = Color.WHITE;
    private int frontColor = 0xff117bfd;

    /**
     * Recomputed on each setBgColor and 0 until the first call; no getter exposes it.
     */
    private int contrastColor;

    public void setBgColor(int theme_background_color) {
        this.bgColor = theme_background_color;
        this.contrastColor = ColorUtils.contrastColor(theme_background_color);
    }

    public void setFrontColor(int theme_front_color) {
        this.frontColor = theme_front_color;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getFrontColor() {
        return frontColor;
    }
}
