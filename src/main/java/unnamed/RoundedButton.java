/*
 * Button with a solid rounded background that darkens while pressed, white text and no padding,
 * styled from a ButtonStyle with a default color and a corner radius given in dp.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

public class RoundedButton extends Button {

    ButtonStyle style;

    public RoundedButton(Context context) {
        this(context, null);
    }

    public RoundedButton(Context context, ButtonStyle style) {
        super(context);

        // A null style falls back to the defaults; cornerRadius is then overwritten in place with
        // its pixel value, so the style object holds pixels afterwards.
        this.style = style != null ? style : new ButtonStyle();
        this.style.cornerRadius = DisplayUtil.dpToPx(this.style.cornerRadius);
        this.setBackgroundDrawable(getStateListDrawable());

        this.setTextColor(0xFFFFFFFF);

        this.setPadding(0, 0, 0, 0);
    }

    protected StateListDrawable getStateListDrawable() {
        int[] colors = new int[]{style.color, getPressedColor()};
        // GradientDrawable takes eight values, an x and a y radius for each of the four corners,
        // all equal here.
        float[] cornerRadius = new float[8];
        for (int i = 0; i < cornerRadius.length; i++) {
            cornerRadius[i] = this.style.cornerRadius;
        }

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadii(cornerRadius);
        normal.setColor(colors[0]);

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadii(cornerRadius);
        pressed.setColor(colors[1]);

        StateListDrawable background = new StateListDrawable();
        // The pressed state must come before the empty state set, which matches every state and
        // would otherwise always win.
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, normal);
        return background;
    }

    private int getPressedColor() {
        float[] hsv = new float[3]; // array to store HSV values
        // Halves the HSV value (brightness) and keeps hue and saturation; e.g. the default color's
        // value of about 0.29 becomes about 0.145.
        Color.colorToHSV(style.color, hsv);
        hsv[2] *= 0.5f; // third value of array controls brightness
        return Color.HSVToColor(hsv);
    }

    public static class ButtonStyle {
        int color = 0xFF1F314A;
        int cornerRadius = 8;
    }
}
