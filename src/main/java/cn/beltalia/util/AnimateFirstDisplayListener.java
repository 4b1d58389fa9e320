/*
 * Image-loading listener that plays a 500 ms fade-in only the first time each image URI finishes
 * loading; later loads of the same URI appear at once. Failed loads with a null bitmap are neither
 * animated nor recorded.
 */
package cn.beltalia.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener implements ImageLoadingListener {
	/**
	 * Static, so it is shared by all listener instances, and wrapped as synchronized for
	 * concurrent callbacks; entries are never removed here, so each URI fades in only once per
	 * process.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			if (!displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
