package cn.fenbedex.corelib.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers. Each returns a new bitmap and leaves its source as it is.
 */
public class WaBitmapUtil {

    /**
     * The source scaled to cover width x height and centre-cropped to exactly that size.
     */
    public static Bitmap getSuitCoverBitmap(Bitmap source, int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        int left = (source.getWidth() - cropWidth) / 2;
        int top = (source.getHeight() - cropHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
              new Rect(0, 0, width, height), paint);
        return result;
    }

    /**
     * A size x size icon: the source drawn inset by padding on each side, its corners rounded with
     * radius (size / 2 or more gives a circle).
     */
    public static Bitmap createRoundCornerIcon(Bitmap source, int size, int radius, int padding) {
        size = Math.max(1, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF bounds = new RectF(padding, padding, size - padding, size - padding);
        float r = Math.min(radius, bounds.width() / 2f);
        canvas.drawRoundRect(bounds, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), bounds, paint);
        return result;
    }

    /**
     * The source at its own size with the chosen corners rounded with radius.
     */
    public static Bitmap createRoundCornerBitmap(Bitmap source, int radius, boolean topLeft, boolean topRight,
          boolean bottomRight, boolean bottomLeft) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Path path = ShapePathUtils.createRoundRectPath(width, height, 0, 0, radius,
              topLeft, topRight, bottomRight, bottomLeft);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
