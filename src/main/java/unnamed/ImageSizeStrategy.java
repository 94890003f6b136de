/*
 * Fits an image's width and height into display bounds and returns a TargetSize with the chosen
 * size and scale. The base bounds are 120 to 280 dp wide and 120 to 180 dp tall, with an area of
 * at least 200x100 dp. Subclasses replace maxWidth and maxHeight in their constructors and may
 * override computeTargetSize. Every TargetSize is enlarged as needed to reach the minArea of the
 * strategy that creates it.
 */
package unnamed;

import android.content.Context;

public class ImageSizeStrategy {

    /**
     * Only strategies that crop tall images set scaledHeight and cropped; scale is stored but has
     * no getter.
     */
    public class TargetSize {
        public int width;
        public int height;
        public int scaledHeight;
        public boolean cropped;

        private float scale;

        TargetSize(int width, int height, float scale) {
            // Example: if minArea is 20000 and 100x50 is requested, ratio = sqrt(20000/5000) = 2,
            // giving 200x100; casts truncate, so results can fall a pixel short.
            if(height * width < minArea) {
                float ratio = (float)minArea / (float) width / (float) height;
                ratio = (float)Math.sqrt(ratio);
                width = (int) (((float)width) * ratio);
                height = (int) (((float)height) * ratio);
            }

            this.width = width;
            this.height = height;
            this.scale = scale;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    protected int minWidth = DisplayUtil.dpToPx(120);
    protected int minHeight = DisplayUtil.dpToPx(120);
    protected int maxWidth = DisplayUtil.dpToPx(280);
    protected int maxHeight = DisplayUtil.dpToPx(180);
    protected int minArea = DisplayUtil.dpToPx(200) * DisplayUtil.dpToPx(100);

    public ImageSizeStrategy(Context context) {
    }

    /**
     * A zero dimension gets the max box at scale 1, and an in-bounds size is kept as it is.
     * Example: with bounds of 120 to 280 by 120 to 180, a 560x300 image (ratio 1.87, above 280/180
     * of about 1.56) gets width 280, scale 0.5 and height 150.
     */
    public ImageSizeStrategy.TargetSize computeTargetSize(int width, int height) {
        if (height == 0 || width == 0) {
            return new ImageSizeStrategy.TargetSize(maxWidth, maxHeight, 1);
        }

        if(isWithinBounds(width, height)) {
            return new ImageSizeStrategy.TargetSize(width, height, 1f);
        } else {
            float targetRatio =  1.0f * maxWidth / maxHeight;
            float originRatio = 1.0f * width / height;
            // Ratios below 0.4 or above 2.5 get a fixed box, min width by max height or max width
            // by min height, whatever the input size.
            if (originRatio < 0.4) {
                return new ImageSizeStrategy.TargetSize(minWidth, maxHeight, 1.0f * minWidth / width);
            }

            if (originRatio > 2.5) {
                return new ImageSizeStrategy.TargetSize(maxWidth, minHeight, 1.0f * minHeight / height);
            }

            if (originRatio > targetRatio) {
                int w = Math.min(maxWidth, width);
                if(width < minWidth) {
                    w = minWidth;
                }
                float scale = 1.0f * w / width;
                int h = Math.round(height * scale);
                return new ImageSizeStrategy.TargetSize(w, h, scale);
            } else {
                int h = Math.min(maxHeight, height);
                if(height < minHeight) {
                    h = minHeight;
                }
                float scale = 1.0f * h / height;
                int w = Math.round(width * scale);
                return new ImageSizeStrategy.TargetSize(w, h, scale);
            }
        }
    }

    /**
     * Both dimensions must lie in their inclusive ranges, and the area must reach minArea.
     */
    public boolean isWithinBounds(int width ,int height) {
        return (height >= minHeight && height <= maxHeight &&
                width >= minWidth && width <= maxWidth) && (width * height >= minArea);
    }

}
