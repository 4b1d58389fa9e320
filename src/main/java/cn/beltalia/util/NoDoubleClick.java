package cn.beltalia.util;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class NoDoubleClick {
	private static long lastClickTime;

	/**
	 * 距上一次点击不到500毫秒为连续点击；同一次点击里重复调用（时间相同）不算
	 */
	public static boolean isFastClick() {
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
