/*
 * Rewrites server HTML with three case-insensitive regex passes; for example "<P class=x>Hi</p>"
 * becomes "Hi<br/>".
 */
package cn.beltalia.util;

/**
 * 过滤服务器返回的HTML
 */
public class FilterHtml {

	/**
	 * 去掉链接（保留文字），段落和换行都换成不带属性的&lt;br/&gt;；null返回空字符串
	 */
	public static String filterHtmlTag_a_p_br(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?i)</?a(\\s[^>]*)?>", "").replaceAll("(?i)<p(\\s[^>]*)?>", "")
				.replaceAll("(?i)</p\\s*>|<br(\\s[^>]*)?/?>", "<br/>");
	}
}
