/*
 * Placeholder transformation that forwards to a weakly held delegate; it is created only through
 * wrap and built on a static application context.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import cn.fenbedex.talkmoment.WaApplication;

import java.lang.ref.WeakReference;

public class WeakTransformationWrapper extends PlaceholderTransformation {
	private WeakReference<PlaceholderTransformation> delegateRef;
	
	private WeakTransformationWrapper(PlaceholderTransformation delegate) {
		super(WaApplication.appContext);
		
		delegateRef = new WeakReference<>(delegate);
	}
	
	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		PlaceholderTransformation delegate = delegateRef.get();
		if (delegate != null) {
			return delegate.transform(pool, toTransform, outWidth, outHeight);
		}
		
		// Once the delegate has been collected, transform returns null instead of a bitmap.
		return null;
	}
	
	@Override
	public String getId() {
		PlaceholderTransformation delegate = delegateRef.get();
		if (delegate != null) {
			return delegate.getId();
		}
		// Without a delegate, the id is the current time in milliseconds, so it differs between
		// calls made at different moments.
		return "" + System.currentTimeMillis();
	}

	public static PlaceholderTransformation wrap(PlaceholderTransformation delegate) {
		return new WeakTransformationWrapper(delegate);
	}
}
