package cn.fenbedex.corelib.core.utils;

import android.graphics.Path;
import android.graphics.RectF;

public class ShapePathUtils {

    /**
     * A width x height rectangle at (left, top) whose chosen corners are rounded with radius.
     */
    public static Path createRoundRectPath(int width, int height, int left, int top, int radius,
          boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        float tl = topLeft ? radius : 0;
        float tr = topRight ? radius : 0;
        float br = bottomRight ? radius : 0;
        float bl = bottomLeft ? radius : 0;
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, left + width, top + height),
              new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        return path;
    }
}
