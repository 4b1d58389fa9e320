package cn.beltalia.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller Coupon133 (cash coupons, 10 元
 * each: the user's coupons and giving them to another member).
 */
public class Coupon133 {

	/** CouponBean rows of the user (sort 0 by expiry, 1 by restaurant), paged, with the trailer. */
	public Object getCouponList(Call c) {
		Store s = c.store;
		List<Row> mine = Store.all(s.coupons, "userId", c.p("userId"));
		Comparator<Row> byExpiry = Comparator.comparing(r -> r.s("expDate").isEmpty() ? "9999" : r.s("expDate"));
		Collections.sort(mine, "1".equals(c.p("sort")) ? Comparator.comparingInt(r -> r.i("res_id")) : byExpiry);
		List<Row> rows = new ArrayList<Row>();
		for (Row cp : Store.page(mine, c.page(), Store.PAGE_SIZE)) {
			rows.add(coupon(c, cp));
		}
		return Store.withTrailer(rows, mine.size());
	}

	/** A coupon row; expDate is left out when the coupon never expires. */
	static Row coupon(Call c, Row cp) {
		Row r = c.store.restaurant(cp.s("res_id"));
		Row out = Row.of("id", cp.s("id"), "res_id", cp.s("res_id"), "res_name", r.s("res_name"), "res_logo", c.img(r.s("logo")),
				"qty", cp.s("qty"), "isOverdure", Store.expired(cp.s("expDate")) ? "1" : "0", "address", r.s("res_address"),
				"tel", r.s("res_tel"), "locationX", r.s("res_lx"), "locationY", r.s("res_ly"), "description", cp.s("description"));
		if (!cp.s("expDate").isEmpty()) {
			out.put("expDate", cp.s("expDate"));
		}
		return out;
	}

	public Object getCouponDetail(Call c) {
		Row cp = Store.find(c.store.coupons, "id", c.p("id"));
		if (cp == null || !c.p("userId").isEmpty() && !cp.s("userId").equals(c.p("userId"))) {
			return 7200;
		}
		return Collections.singletonList(coupon(c, cp));
	}

	/**
	 * Gives qty coupons of a restaurant and expiry (res_id, expDate) from userId to the member with
	 * that phone: 7703 done, 7700 phone not registered, 7701 to oneself, 7702 not that many.
	 */
	public Object couponGiftInternal(Call c) {
		Store s = c.store;
		Row from = s.user(c.p("userId"));
		Row to = s.userByPhone(c.p("phone"));
		if (to == null) {
			return 7700;
		}
		if (from == null || from.s("id").equals(to.s("id"))) {
			return 7701;
		}
		int qty = c.pi("qty", 0);
		Row src = null;
		for (Row cp : Store.all(s.coupons, "userId", from.s("id"))) {
			if (cp.s("res_id").equals(c.p("res_id")) && cp.s("expDate").equals(c.p("expDate")) && !Store.expired(cp.s("expDate"))) {
				src = cp;
			}
		}
		if (src == null || qty <= 0 || src.i("qty") < qty) {
			return 7702;
		}
		src.put("qty", String.valueOf(src.i("qty") - qty));
		if (src.i("qty") == 0) {
			s.coupons.remove(src);
		}
		Row dst = null;
		for (Row cp : Store.all(s.coupons, "userId", to.s("id"))) {
			if (cp.s("res_id").equals(src.s("res_id")) && cp.s("expDate").equals(src.s("expDate"))) {
				dst = cp;
			}
		}
		if (dst != null) {
			dst.put("qty", String.valueOf(dst.i("qty") + qty));
		} else {
			s.coupons.add(Row.of("id", Store.nextId(s.coupons, "id"), "userId", to.s("id"), "res_id", src.s("res_id"),
					"qty", String.valueOf(qty), "expDate", src.s("expDate"), "description", src.s("description"),
					"create_time", Store.now()));
		}
		Row res = s.restaurant(src.s("res_id"));
		s.pushes.add(Row.of("id", Store.nextId(s.pushes, "id"), "userId", to.s("id"), "type", "7", "res_id", src.s("res_id"),
				"title", from.s("family_name") + from.s("name") + "转赠给您" + qty + "张代金券", "create_time", Store.now(),
				"content", from.s("family_name") + from.s("name") + "（" + from.s("phone") + "）转赠给您" + res.s("res_name")
						+ "代金券" + qty + "张" + (src.s("expDate").isEmpty() ? "，长期有效。" : "，有效期至" + src.s("expDate") + "。")));
		return 7703;
	}

	/** Raw text of a coupon-gift message. */
	public Object getCouponGiftContent(Call c) {
		Row p = Store.find(c.store.pushes, "id", c.p("pushId"));
		if (p == null) {
			return "找不到该消息";
		}
		return p.get("content") instanceof String ? p.s("content") : p.s("title");
	}
}
