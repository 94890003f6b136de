/*
 * Sizes images to the screen width less 16 dp with a 240 dp height cap, cropping images narrower
 * than 2:3 and giving ones wider than 2.5:1 a height of half the width.
 */
package unnamed;

import android.content.Context;

public class PaddedSizeStrategy extends ImageSizeStrategy {

    public PaddedSizeStrategy(Context context) {
        super(context);
        maxWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(16);
        maxHeight = DisplayUtil.dpToPx(240);
    }

    @Override
    public TargetSize computeTargetSize(int w, int h) {
        if (w == 0 || h == 0) {
            return new TargetSize(maxWidth, maxHeight, 1);
        }

        float originRatio = (1.0f * w) / (1.0f * h);
        if (originRatio < 2.0f / 3) {
            TargetSize target = new TargetSize(maxWidth, maxHeight, 1.0f * maxWidth / w);
            target.cropped = true;
            target.scaledHeight = Math.round(maxWidth * h / (float) w);
            return target;
        } else if (originRatio > 2.5) {
            return new TargetSize(maxWidth, maxWidth / 2, 1.0f * minHeight / h);
        } else {
            // Example: with maxWidth 1000, a 400x300 image gets height round(1000*300/400) = 750
            // at scale 1.
            return new TargetSize(maxWidth, Math.round(maxWidth * h / (float) w), 1f);
        }
    }

}
