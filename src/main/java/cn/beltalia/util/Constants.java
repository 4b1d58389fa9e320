/*
 * Holds the server address lookup and the shared image display options. getUrl joins the stored
 * base address, or the default, with a path on every call, so an address saved in
 * SetPostUrlActivity applies to the next request without a restart.
 */
package cn.beltalia.util;

import android.content.Context;
import android.graphics.Bitmap;

import cn.beltalia.FoodApp;
import cn.beltalia.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 服务器地址和图片显示参数
 */
public class Constants {
	/** 默认服务器地址，调试包可在SetPostUrlActivity里改（key_post_url） **/
	public static final String DEFAULT_POST_URL = "https://app.example/test/api";

	/** 列表图片 **/
	public static DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_image_loading).showImageForEmptyUri(R.drawable.ic_pic_bg)
			.showImageOnFail(R.drawable.ic_pic_bg).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 餐厅标志 **/
	public static DisplayImageOptions IMAGE_OPTIONS_2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_icon_2).showImageForEmptyUri(R.drawable.ic_icon_2)
			.showImageOnFail(R.drawable.ic_icon_2).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 整宽大图，按原图比例显示，不占位 **/
	public static DisplayImageOptions NEW_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * 服务器地址 + 路径（接口路径或服务器上的图片路径），每次都读取设置；context可为null
	 */
	public static String getUrl(Context context, String path) {
		if (context == null) {
			// A null context falls back to the application instance, so callers without a context
			// still read the same preferences.
			context = FoodApp.getInstance();
		}
		// Plain concatenation with no separator added; for example getUrl(ctx, "") returns the
		// base address itself, and a stored base ending in "/" joined with "/index.php/..." gives
		// a double slash.
		return PreferencesUtil.getInstance(context).getValue("key_post_url", DEFAULT_POST_URL) + path;
	}
}
