/*
 * Keyboard and input helpers: hides the soft keyboard for a view's window, and checks phone
 * numbers and password strength with regular expressions.
 */
package cn.beltalia.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法和输入内容检查
 */
public class InputMethodUtil {

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 是否为手机号码（1开头的11位数字）
	 */
	public static boolean isMobileNum(String mobiles) {
		// The value is trimmed first; the pattern needs exactly 11 digits with a second digit from
		// 3 to 9, so a number starting with 12 fails.
		return mobiles != null && mobiles.trim().matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 密码强度：0 低，1 中，2 安全，3 很安全。
	 * 不到6位为0，否则按包含的字符种类（数字、小写字母、大写字母、其他符号）减一计算
	 */
	public static int testSafe(String password) {
		if (password == null || password.length() < 6) {
			return 0;
		}
		int kinds = 0;
		if (password.matches(".*\\d.*")) {
			kinds++;
		}
		if (password.matches(".*[a-z].*")) {
			kinds++;
		}
		if (password.matches(".*[A-Z].*")) {
			kinds++;
		}
		if (password.matches(".*[^0-9a-zA-Z].*")) {
			kinds++;
		}
		// For example "abc123" has digits and lowercase letters, which is 2 kinds and returns 1;
		// six characters of one kind return 0, and all four kinds return 3.
		return kinds - 1;
	}
}
