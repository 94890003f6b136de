/*
 * Crops an image to a size-by-size square and masks it to a rounded rectangle; the default radius
 * of size/2 makes a circle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class RoundedMaskTransformation extends PlaceholderTransformation {
	private int size;
	private float cornerRadius;
	private Paint paint;
	
	public RoundedMaskTransformation(Context context, int size) {
		this(context, size, size / 2f);
	}
	
	public RoundedMaskTransformation(Context context, int size, float cornerRadius) {
		super(context);
		this.size = size;
		this.cornerRadius = cornerRadius;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	@Override
	public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The crop fills a pooled bitmap where one is available, but the output is always a new
		// bitmap.
		Bitmap scaled = TransformationUtils.centerCrop(pool.get(size, size, Bitmap.Config.ARGB_8888), toTransform, size, size);	
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque rounded shape is drawn first; SRC_IN then keeps the image's pixels only where
		// that shape has coverage, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(0, 0, size, size), cornerRadius, cornerRadius, paint);		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));		
		canvas.drawBitmap(scaled, 0, 0, paint);		
		return bitmap;
	}

	@Override
	public String getId() {
		// Example: size 100 with the default radius appends "50.0100" to the prefix.
		return "WaBitmapShapeTransformation" + this.cornerRadius + this.size;
	}

}
