/*
 * Glide BitmapTransformation whose transform and getId both return null; applyTransform is a
 * public, final way to reach the protected transform from other classes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class PlaceholderTransformation extends BitmapTransformation {

    public PlaceholderTransformation(Context context) {
        super(context);
    }

    public final Bitmap applyTransform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return transform(pool, toTransform, outWidth, outHeight);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }
}
