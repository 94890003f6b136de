/*
 * Public-field holder for a view, a point and an offset.
 */
package unnamed;

import android.view.View;

public class HitResult {
    public View view;
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
}
