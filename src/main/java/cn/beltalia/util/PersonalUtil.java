package cn.beltalia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态和字符串截取
 */
public class PersonalUtil {

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否连着WIFI
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 超过maxLength个字时截取前maxLength个字并加上suffix
	 */
	public static String subString(String str, int maxLength, String suffix) {
		if (str == null) {
			return "";
		}
		if (str.length() > maxLength) {
			return str.substring(0, maxLength) + suffix;
		}
		return str;
	}
}
