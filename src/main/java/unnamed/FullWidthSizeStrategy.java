/*
 * Sizes images to the full screen width with a height cap of four widths, cropping very narrow
 * images and giving very wide ones a height of half the width.
 */
package unnamed;

import android.content.Context;

public class FullWidthSizeStrategy extends ImageSizeStrategy {

    public FullWidthSizeStrategy(Context context) {
        super(context);
        maxWidth = DisplayUtil.getScreenWidth();
        maxHeight = maxWidth * 4;
    }

    @Override
    public TargetSize computeTargetSize(int w, int h) {
        if (h == 0 || w == 0) {
            return new TargetSize(maxWidth, maxHeight, 1);
        }

        float originRatio = (1.0f * w) / (1.0f * h);
        if (originRatio < 0.25f) {
            // Example: with maxWidth 1000, a 100x1000 image (ratio 0.1) gets the 1000x4000 box, is
            // marked cropped, and has scaledHeight round(1000*1000/100) = 10000.
            TargetSize target = new TargetSize(maxWidth, maxHeight, 1.0f * maxWidth / w);
            target.cropped = true;
            target.scaledHeight = Math.round(maxWidth * h / (float) w);
            return target;
        } else if (originRatio > 2.5) {
            return new TargetSize(maxWidth, maxWidth / 2, 1.0f * minHeight / h);
        } else {
            return new TargetSize(maxWidth, Math.round(maxWidth * h / (float) w), 1f);
        }
    }

}
