package cn.beltalia.util;

/**
 * 字符串检查
 */
public class StringCheck {

	/**
	 * null或只有空白都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
