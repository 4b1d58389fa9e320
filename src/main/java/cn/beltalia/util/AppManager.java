/*
 * Looks up an installed package's version name through the given PackageManager, returning an
 * empty string when the package is not found or declares no version name.
 */
package cn.beltalia.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppManager {

	/**
	 * 取应用的版本名称，取不到时为空字符串
	 */
	public static String getVersionName(Context context, PackageManager packageManager, String packageName) {
		try {
			String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
