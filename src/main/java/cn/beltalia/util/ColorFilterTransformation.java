/*
 * Glide transformation that tints the opaque parts of an image with one color. It keeps the source
 * size and ignores the requested output size. getId includes the color, so each tint gets its own
 * cache entry.
 */
package cn.beltalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide图片上盖一层颜色（只盖在不透明的部分）
 */
public class ColorFilterTransformation extends BitmapTransformation {
	private int color;

	public ColorFilterTransformation(Context context, int color) {
		super(context);
		this.color = color;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		// A pooled ARGB_8888 bitmap of the exact source size is reused when the pool has one;
		// otherwise a new one is allocated.
		Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// SRC_ATOP paints the color only where the source has alpha and keeps that alpha, so
		// transparent areas stay transparent and a half-transparent pixel becomes a
		// half-transparent patch of the tint.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(source, 0, 0, paint);
		return bitmap;
	}

	@Override
	public String getId() {
		return "ColorFilterTransformation(color=" + color + ")";
	}
}
