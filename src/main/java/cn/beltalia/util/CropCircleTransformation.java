/*
 * Glide transformation that takes the largest centered square of the source and draws it as a
 * circle on a square ARGB_8888 bitmap; the requested output size is ignored.
 */
package cn.beltalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide图片裁成居中的圆形
 */
public class CropCircleTransformation extends BitmapTransformation {

	public CropCircleTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// 取原图中间的正方形
		Matrix matrix = new Matrix();
		// The shader is shifted so the square's top-left corner sits at the canvas origin; for
		// example a 400x300 source gives size 300 and offsets of -50 on x and 0 on y.
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		float r = size / 2f;
		// Only the circle is painted, so the four corners of the square bitmap receive no source
		// pixels.
		canvas.drawCircle(r, r, r, paint);
		return bitmap;
	}

	@Override
	public String getId() {
		return "CropCircleTransformation()";
	}
}
