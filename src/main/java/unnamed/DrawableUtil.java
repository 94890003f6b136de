/*
 * Builds press-feedback backgrounds: each factory fills a Params and calls create, which makes a
 * StateListDrawable whose pressed and normal GradientDrawables share one set of corner radii.
 * Per-corner radius fields default to -1, meaning "use the common radius", and the top and bottom
 * variants set two corners to 0. A two-state ColorStateList for pressed and normal colors is also
 * offered.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {

    public static Drawable createPressableDrawable(int radiusPx) {
        // White fill with the default light grey pressed color.
        return createRoundedDrawable(radiusPx, 0xffffffff);
    }

    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {

        // ColorStateList picks the first state set that matches, and the empty set matches every
        // state, so it must come after the pressed entry or the pressed color would never show.
        int colors[] = new int[] {pressedColor, normalColor};
        int states[][] = new int[][] {
                new int[] { android.R.attr.state_pressed}, new int[] {}
        };
        return new ColorStateList(states, colors);
    }

    public static Drawable createRoundedDrawable(int radiusPx, int color) {
        Params params = new Params();
        params.radius = radiusPx;
        params.fillColor = color;
        params.pressedColor = 0xfff1f3f5;
        return params.create();
    }

    public static Drawable createTopRoundedDrawable(int radiusPx) {
        Params params = new Params();
        params.radius = radiusPx;
        params.fillColor = 0xffffffff;
        params.pressedColor = 0xfff1f3f5;
        params.bottomLeftRadius = 0;
        params.bottomRightRadius = 0;
        return params.create();
    }

    public static Drawable createBottomRoundedDrawable(int radiusPx) {
        Params params = new Params();
        params.radius = radiusPx;
        params.fillColor = 0xffffffff;
        params.pressedColor = 0xfff1f3f5;
        params.topLeftRadius = 0;
        params.topRightRadius = 0;
        return params.create();
    }


    /**
     * Settings read by createStateListDrawable; none of the factories here set hasStroke, so their
     * drawables have no border.
     */
    static class Params {
        private int radius;
        private int fillColor;

        private int pressedColor = 0xfff1f3f5;

        private int strokeWidth = 1;
        private int strokeColor;
        private boolean hasStroke;
        private int pressedStrokeColor;
        /**
         * -1 is the sentinel that buildCornerRadii replaces with radius.
         */
        private int topLeftRadius = -1;
        private int topRightRadius= -1;
        private int bottomLeftRadius= -1;
        private int bottomRightRadius = -1;

        public StateListDrawable create() {
            return DrawableUtil.createStateListDrawable(this);
        }

        @Override
        public String toString() {
            return ""+ fillColor + pressedColor + strokeWidth + strokeColor + pressedStrokeColor + radius + topLeftRadius + bottomLeftRadius + topRightRadius + bottomRightRadius;
        }
    }

    /**
     * Returns null for null params.
     */
    public static StateListDrawable createStateListDrawable(Params params) {
        if (params == null) {
            return null;
        }

        StateListDrawable drawable = new StateListDrawable();

        // The same radii array is passed to both state drawables so their shapes match.
        float[] radiusArray = buildCornerRadii(params);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setCornerRadii(radiusArray);
        normalDrawable.setColor(params.fillColor);
        if(params.hasStroke) {
            normalDrawable.setStroke(params.strokeWidth, params.strokeColor);
        }
        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setShape(GradientDrawable.RECTANGLE);
        pressDrawable.setCornerRadii(radiusArray);
        pressDrawable.setColor(params.pressedColor);
        if(params.hasStroke) {
            pressDrawable.setStroke(params.strokeWidth, params.pressedStrokeColor);
        }
        // The pressed entry goes in before the catch-all empty state, because StateListDrawable
        // uses the first entry that matches.
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressDrawable);
        drawable.addState(new int[] {}, normalDrawable);

        return drawable;
    }

    /**
     * Each corner fills two floats, x and y; createTopRoundedDrawable(24) gives
     * {24,24,24,24,0,0,0,0}.
     */
    private static float[] buildCornerRadii(Params params) {
        float[] radii = new float[8];
        radii[0] = radii[1] = params.topLeftRadius == -1 ? params.radius : params.topLeftRadius;
        radii[2] = radii[3] = params.topRightRadius == -1 ? params.radius : params.topRightRadius;
        radii[4] = radii[5] = params.bottomRightRadius == -1 ? params.radius : params.bottomRightRadius;
        radii[6] = radii[7] = params.bottomLeftRadius == -1 ? params.radius : params.bottomLeftRadius;
        return radii;
    }


}
