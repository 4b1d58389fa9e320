/*
 * Scale factor from image width to view width; for example 1080 over 540 gives 2.0, and a zero
 * bitmap width gives 1.
 */
package cn.beltalia.util;

/**
 * 图片尺寸计算
 */
public class ImageUtil {

	/**
	 * 控件宽度与图片宽度之比，按这个比例算出图片显示的高度
	 */
	public static float getWidthScale(int viewWidth, int bitmapWidth) {
		if (bitmapWidth == 0) {
			return 1;
		}
		return (float) viewWidth / bitmapWidth;
	}
}
