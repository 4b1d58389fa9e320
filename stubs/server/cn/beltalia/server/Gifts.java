package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller Gifts (gift vouchers: the
 * campaigns, taking one from stock, the user's vouchers and using them).
 */
public class Gifts {

	/** RobGiftInfoBean rows, newest first, paged, with the trailer; "8000" past the last page. */
	public Object getGiftsList(Call c) {
		Store s = c.store;
		List<Row> rows = new ArrayList<Row>();
		for (Row g : Store.newest(s.gifts, "create_time")) {
			boolean has = g.i("qty_left") > 0 && !Store.expired(g.s("edate"));
			rows.add(Row.of("id", g.s("id"), "title", g.s("title"), "logoURL", c.img(g.s("logo")),
					"create_time", g.s("create_time"), "has", has ? "1" : "0"));
		}
		List<Row> page = Store.page(rows, c.page(), Store.PAGE_SIZE);
		return page.isEmpty() && c.page() > 1 ? (Object) "8000" : Store.withTrailer(page, rows.size());
	}

	public Object getGiftsDetail(Call c) {
		Store s = c.store;
		Row g = Store.find(s.gifts, "id", c.p("gifts_id"));
		if (g == null) {
			return 9200;
		}
		return Row.of("res_name", s.restaurant(g.s("res_id")).s("res_name"), "content", g.s("content"),
				"description", g.s("description"), "logoURL", c.img(g.s("logo")), "showdays", g.s("showdays"),
				"bdate", g.s("bdate"), "edate", g.s("edate"), "qty", g.s("qty"),
				"qty_today", String.valueOf(Math.max(0, Math.min(g.i("qty_left"), g.i("per_day") - takenToday(s, g)))),
				"qty_left", g.s("qty_left"), "is_rec", received(s, g, c.p("user_id")) != null ? "1" : "0",
				"is_over", Store.expired(g.s("edate")) ? "1" : "0");
	}

	/**
	 * Takes one voucher from stock for the user: 9201 done, 9202 none left (today), 9203 campaign
	 * over, 9200 failed (unknown, or already taken: one each).
	 */
	public Object recGifts(Call c) {
		Store s = c.store;
		Row u = s.user(c.p("user_id"));
		Row g = Store.find(s.gifts, "id", c.p("gifts_id"));
		if (u == null || g == null || received(s, g, u.s("id")) != null) {
			return 9200;
		}
		if (Store.expired(g.s("edate"))) {
			return 9203;
		}
		if (g.i("qty_left") <= 0 || takenToday(s, g) >= g.i("per_day")) {
			return 9202;
		}
		g.put("qty_left", String.valueOf(g.i("qty_left") - 1));
		s.userGifts.add(Row.of("rec_id", Store.nextId(s.userGifts, "rec_id"), "gifts_id", g.s("id"), "userId", u.s("id"),
				"is_finish", "0", "rec_time", Store.now()));
		return 9201;
	}

	private static Row received(Store s, Row g, String userId) {
		for (Row ug : Store.all(s.userGifts, "gifts_id", g.s("id"))) {
			if (ug.s("userId").equals(userId)) {
				return ug;
			}
		}
		return null;
	}

	private static int takenToday(Store s, Row g) {
		int n = 0;
		for (Row ug : Store.all(s.userGifts, "gifts_id", g.s("id"))) {
			n += ug.s("rec_time").startsWith(Store.today()) ? 1 : 0;
		}
		return n;
	}

	/** GiftBean rows of the user, paged, with the trailer (gifts_total). */
	public Object getMyGifts(Call c) {
		Store s = c.store;
		List<Row> rows = new ArrayList<Row>();
		for (Row ug : Store.newest(Store.all(s.userGifts, "userId", c.p("user_id")), "rec_time")) {
			Row g = Store.find(s.gifts, "id", ug.s("gifts_id"));
			rows.add(Row.of("rec_id", ug.s("rec_id"), "memberName", s.restaurant(g.s("res_id")).s("res_name"),
					"name", g.s("title"), "end_time", g.s("end_time"), "need_book", g.s("need_book"),
					"is_over", Store.expired(g.s("end_time")) ? "1" : "0", "is_finish", ug.s("is_finish")));
		}
		return Store.withTrailer(Store.page(rows, c.page(), Store.PAGE_SIZE), rows.size());
	}

	public Object getMyGiftsDetail(Call c) {
		Store s = c.store;
		Row ug = Store.find(s.userGifts, "rec_id", c.p("rec_id"));
		if (ug == null) {
			return 9300;
		}
		Row g = Store.find(s.gifts, "id", ug.s("gifts_id"));
		Row r = s.restaurant(g.s("res_id"));
		return Row.of("memberName", r.s("res_name"), "tel", r.s("res_tel"), "address", r.s("res_address"),
				"description", g.s("description"), "is_finish", ug.s("is_finish"), "is_book", g.s("need_book"),
				"is_over", Store.expired(g.s("end_time")) ? "1" : "0", "logoURL", c.img(g.s("logo")),
				"locationX", r.s("res_lx"), "locationY", r.s("res_ly"));
	}

	/** Uses the user's voucher: 9401 done, 9402 past its time, 9400 failed (unknown or already used). */
	public Object finishGifts(Call c) {
		Store s = c.store;
		Row ug = Store.find(s.userGifts, "rec_id", c.p("rec_id"));
		if (ug == null || !ug.s("userId").equals(c.p("user_id")) || "1".equals(ug.s("is_finish"))) {
			return 9400;
		}
		if (Store.expired(Store.find(s.gifts, "id", ug.s("gifts_id")).s("end_time"))) {
			return 9402;
		}
		ug.put("is_finish", "1");
		ug.put("finish_time", Store.now());
		return 9401;
	}
}
