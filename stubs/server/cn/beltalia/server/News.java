package cn.beltalia.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend, which can't be had: controller News (column articles, the
 * subject entry stored at login, consumption messages).
 */
public class News {

	/**
	 * type 2: the articles of column_id grouped by day (SubjectOneBean, at its newest one's time), paged, with the trailer, "8000"
	 * past the last page. Otherwise (type 0, at login): the newest articles as subject entries that
	 * open one article (column_type 0), with the trailer.
	 */
	public Object getNewsList(Call c) {
		Store s = c.store;
		List<Row> articles = new ArrayList<Row>();
		for (Row n : Store.newest(s.news, "update_time")) {
			if ("5".equals(n.s("category")) && ("2".equals(c.p("type")) ? n.s("column_id").equals(c.p("column_id")) : true)) {
				articles.add(n);
			}
		}
		if (!"2".equals(c.p("type"))) {
			List<Row> out = new ArrayList<Row>();
			for (Row n : articles) {
				out.add(subject(c, n));
			}
			return Store.withTrailer(out, out.size());
		}
		List<Row> page = Store.page(articles, c.page(), Store.PAGE_SIZE);
		if (page.isEmpty() && c.page() > 1) {
			return "8000";
		}
		Map<String, List<Row>> days = new LinkedHashMap<String, List<Row>>();
		for (Row n : page) {
			String day = n.s("update_time").length() >= 10 ? n.s("update_time").substring(0, 10) : n.s("update_time");
			if (!days.containsKey(day)) {
				days.put(day, new ArrayList<Row>());
			}
			days.get(day).add(subject(c, n));
		}
		List<Row> out = new ArrayList<Row>();
		for (Map.Entry<String, List<Row>> e : days.entrySet()) {
			out.add(Row.of("create_time", e.getValue().get(0).s("create_time"), "children", e.getValue()));
		}
		return Store.withTrailer(out, articles.size());
	}

	private static Row subject(Call c, Row n) {
		Row col = Store.find(c.store.columns, "id", n.s("column_id"));
		return Row.of("id", n.s("id"), "title", n.s("title"), "columnName", col == null ? "" : col.s("columnName"),
				"column_id", n.s("column_id"), "column_type", "0", "create_time", n.s("update_time"), "isRead", "0",
				"logoURL", c.img(n.s("pic")), "type", "0", "res_name", "美食易");
	}

	/** SubjectDetailBean of an article. */
	public Object getNewsDetail(Call c) {
		Row n = Store.find(c.store.news, "id", c.p("newsId"));
		if (n == null) {
			return 40001;
		}
		return Row.of("title", n.s("title"), "create_time", n.s("update_time"), "description", n.s("description"));
	}

	/**
	 * The messages of a user (type 3 booking .. 7 gift; another type announces an article, news_id) as subject
	 * rows, paged, with the trailer; 40002 without a user.
	 */
	public Object getConsumeList(Call c) {
		Store s = c.store;
		if (s.user(c.p("user_id")) == null) {
			return 40002;
		}
		List<Row> rows = new ArrayList<Row>();
		for (Row p : Store.newest(Store.all(s.pushes, "userId", c.p("user_id")), "create_time")) {
			Row res = s.restaurant(p.s("res_id"));
			rows.add(Row.of("id", p.s("news_id").isEmpty() ? pushTarget(p) : p.s("news_id"), "type", p.s("type"), "title", p.s("title"),
					"res_name", res == null ? "美食易" : res.s("res_name"), "create_time", p.s("create_time"), "isRead", "0",
					"logoURL", res == null ? "" : c.img(res.s("logo"))));
		}
		return Store.withTrailer(Store.page(rows, c.page(), Store.PAGE_SIZE), rows.size());
	}

	/** A message of type 4 opens a coupon, 5 a member card (its target); the others open themselves. */
	static String pushTarget(Row p) {
		return p.s("target").isEmpty() ? p.s("id") : p.s("target");
	}
}
