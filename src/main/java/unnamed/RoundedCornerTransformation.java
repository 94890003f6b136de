/*
 * Glide bitmap transformation that draws the input with rounded corners, optionally leaving the
 * bottom left or right corner square. The input is first center-cropped to an explicit Config size
 * when both are set, else to an ImageSizeStrategy target when the input is out of bounds, else
 * used as it is. Drawing goes through a bitmap shader onto a pooled or new ARGB_8888 bitmap, and
 * the intermediate is recycled afterwards. getId combines the radius, border width, Config fields
 * and strategy class.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedCornerTransformation extends BitmapTransformation {

	private Context appContext;
	private Paint imagePaint;
	private Paint borderPaint;

	private ImageSizeStrategy sizeStrategy;
	private int radius;
	private int borderWidth;
	/**
	 * Null unless the Config constructor is used; every use below checks for null.
	 */
	private Config config;

	/**
	 * Corner radius, which bottom corners are rounded, and the output size (0 = the input's size).
	 */
	public static class Config {
		public int radius;
		public boolean roundBottomLeft = true;
		public boolean roundBottomRight = true;
		public int width;
		public int height;
	}

	public RoundedCornerTransformation(Context context) {
		this(context, (ImageSizeStrategy) null);
	}

	/**
	 * radius is copied from the config with no dp conversion, so it is in pixels, and zero gives
	 * square corners. The corner flags and size are read from the config on each transform, so
	 * later changes to them take effect.
	 */
	public RoundedCornerTransformation(Context context, Config config) {
		this(context, (ImageSizeStrategy) null);
		this.config = config;
		this.radius = config.radius;
	}

	public RoundedCornerTransformation(Context context, ImageSizeStrategy sizeStrategy) {
		super(context);
		this.appContext = context.getApplicationContext();
		this.sizeStrategy = sizeStrategy;
		this.radius = DisplayUtil.dpToPx(6);
		this.borderWidth = DisplayUtil.dpToPx(1);
		this.borderPaint = new Paint();
		this.borderPaint.setAntiAlias(true);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setColor(0xFFEFF0F1);
		this.borderPaint.setStrokeWidth(borderWidth);

		this.imagePaint = new Paint();
		this.imagePaint.setAntiAlias(true);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

		Bitmap source = toTransform;
		// Resizes only when the input is out of bounds. source is then a new bitmap owned here.
		if (config != null && config.width > 0 && config.height > 0) {
			source = TransformationUtils.centerCrop(pool.get(config.width, config.height, Bitmap.Config.ARGB_8888), toTransform, config.width, config.height);
		} else if (this.sizeStrategy != null && !this.sizeStrategy.isWithinBounds(toTransform.getWidth(), toTransform.getHeight())) {
			ImageSizeStrategy.TargetSize target = this.sizeStrategy.computeTargetSize(toTransform.getWidth(), toTransform.getHeight());
			source = TransformationUtils.centerCrop(pool.get(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888), toTransform, target.getWidth(), target.getHeight());
		}

		Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}

		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setShader(shader);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		RectF borderRect = new RectF(rect);
		borderRect.inset(borderWidth / 2, borderWidth / 2);

		canvas.drawRoundRect(rect, radius, radius, imagePaint);
		// Square corners are drawn over the rounded ones that the config leaves out.
		if (config != null && !config.roundBottomLeft) {
			// Example: for a 200x100 result with radius 12, this fills 0 to 12 across and 88 to
			// 100 down with the image, covering the rounded bottom-left corner.
			canvas.drawRect(0, rect.bottom - radius, radius, rect.bottom, imagePaint);
		}
		if (config != null && !config.roundBottomRight) {
			canvas.drawRect(rect.right - radius, rect.bottom - radius, rect.right, rect.bottom, imagePaint);
		}

		// Recycle only the intermediate bitmap, never the caller's input. This must follow the
		// draw because the shader reads source.
		if (source != toTransform && !source.isRecycled()) {
			source.recycle();
		}

		return result;
	}

	@Override
	public String getId() {
		// Example: radius 12, border width 2, a Config with roundBottomLeft false and no size, and
		// no strategy give "adapter:12,2,false,true,0x0".
		return "adapter:" + radius + "," + borderWidth
				+ (config == null ? "" : "," + config.roundBottomLeft + "," + config.roundBottomRight
						+ "," + config.width + "x" + config.height)
				+ (sizeStrategy == null ? "" : "," + sizeStrategy.getClass().getName());
	}

}
