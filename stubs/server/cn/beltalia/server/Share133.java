package cn.beltalia.server;

/**
 * Stands in for the app's backend, which can't be had: controller Share133 (share links of news,
 * column articles and messages) and the web page behind such a link.
 */
public class Share133 {

	/** Raw text: the link to share; "5701" when there is nothing to share. */
	public Object generateShareLink(Call c) {
		if (item(c) == null) {
			return "5701";
		}
		String type = c.p("type").isEmpty() ? "0" : c.p("type");
		return c.url("/share.html?type=" + type + "&id=" + c.p("id"));
	}

	/** type 2 a pushed message, otherwise a news item or article. */
	private static Row item(Call c) {
		return Store.find("2".equals(c.p("type")) ? c.store.pushes : c.store.news, "id", c.p("id"));
	}

	static String page(Call c) {
		Row n = item(c);
		if (n == null) {
			return "<html><body><p>内容不存在</p></body></html>";
		}
		String text = n.get("description") != null ? n.s("description") : n.get("content") instanceof String ? n.s("content") : "";
		return "<html><head><meta charset=\"utf-8\"><title>" + n.s("title") + "</title></head><body><h3>" + n.s("title")
				+ "</h3>" + text + "<p>来自美食易</p></body></html>";
	}
}
