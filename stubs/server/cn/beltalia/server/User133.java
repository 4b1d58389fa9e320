package cn.beltalia.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the app's backend, which can't be had: controller User133 (account, bookings,
 * dish-order records, member cards of a user, SMS codes).
 */
public class User133 {

	private final Random random = new Random();

	/**
	 * Bare code: 200 registered, 204 phone taken, 203 field missing, 4201 the phone's SMS code was not
	 * validated (the app reaches register only after validateCode with tag 1; the pass is used up).
	 */
	public Object register(Call c) {
		Store s = c.store;
		if (c.p("phone").isEmpty() || c.p("password").isEmpty()) {
			return 203;
		}
		if (s.userByPhone(c.p("phone")) != null) {
			return 204;
		}
		if (!s.validated.remove(c.p("phone") + "#1")) {
			return 4201;
		}
		s.users.add(Row.of("id", Store.nextId(s.users, "id"), "phone", c.p("phone"), "password", c.p("password"),
				"family_name", c.p("family_name"), "name", c.p("name"), "sex", "1".equals(c.p("sex")) ? "1" : "0",
				"nickname", c.p("family_name") + c.p("name"), "avatar", "/img/avatar.png", "access_token", "",
				"tandian_role", "0", "employeeId", c.p("employeeId")));
		return 200;
	}

	public Object get_user_msg(Call c) {
		Row u = c.store.userByPhone(c.p("phone"));
		if (u == null || !u.s("password").equals(c.p("password"))) {
			return 40004;
		}
		return Collections.singletonList(Store.userInfo(u));
	}

	public Object do_logout(Call c) {
		Row u = c.store.auth(c.p("userId"), c.p("password"));
		if (u == null) {
			return 306;
		}
		u.put("access_token", "");
		return 305;
	}

	public Object modifyPsd(Call c) {
		Row u = c.store.userByPhone(c.p("phone"));
		if (u == null || !u.s("password").equals(c.p("oldPsd")) || c.p("newPsd").isEmpty()) {
			return 308;
		}
		u.put("password", c.p("newPsd"));
		u.put("access_token", "");
		return 309;
	}

	/** Forgotten password: allowed once the phone passed validateCode with tag 2. */
	public Object do_resetpwd(Call c) {
		Store s = c.store;
		String key = c.p("mobile") + "#2";
		if (!s.validated.contains(key)) {
			return 4201;
		}
		Row u = s.userByPhone(c.p("mobile"));
		if (u == null) {
			return 4002;
		}
		if (c.p("pwd").isEmpty()) {
			return 203;
		}
		u.put("password", c.p("pwd"));
		s.validated.remove(key);
		return 4200;
	}

	/** The user's bookings; type "NQR" leaves out tables taken by scanning. "[]" when none. */
	public Object get_order_msg(Call c) {
		Store s = c.store;
		Row u = s.auth(c.p("userId"), c.p("password"));
		if (u == null) {
			return 40004;
		}
		List<Row> out = new ArrayList<Row>();
		for (Row o : Store.newest(s.orders, "create_time")) {
			if (!o.s("userId").equals(u.s("id"))) {
				continue;
			}
			if (!c.p("orderId").isEmpty() && !c.p("orderId").equals(o.s("orderId"))) {
				continue;
			}
			if ("NQR".equals(c.p("type")) && "1".equals(o.s("isScan"))
					|| "QR".equals(c.p("type")) && !"1".equals(o.s("isScan"))) {
				continue;
			}
			out.add(orderInfo(s, o));
		}
		return out;
	}

	static Row orderInfo(Store s, Row o) {
		Row res = s.restaurant(o.s("res_id"));
		Row table = assigned(s, o);
		int[] t = Store.dishTotals(o);
		return Row.of("orderId", o.s("orderId"), "status", o.s("status"), "book_date", o.s("book_date"),
				"receive_time", o.s("receive_time"), "res_id", o.s("res_id"), "res_name", res.s("res_name"),
				"tableName", table == null ? "" : table.s("tableName"), "res_tel", res.s("res_tel"),
				"create_time", o.s("create_time"), "qty", String.valueOf(t[0]), "amt", String.valueOf(t[1]));
	}

	/** The table the restaurant gave the booking: set once it is confirmed (1) or the guest is there (2). */
	static Row assigned(Store s, Row o) {
		return "1".equals(o.s("status")) || "2".equals(o.s("status")) ? s.table(o.s("tableId")) : null;
	}

	public Object get_order_byid(Call c) {
		Store s = c.store;
		Row o = s.order(c.p("orderId"));
		if (o == null) {
			return 3201;
		}
		Row table = assigned(s, o);
		int[] t = Store.dishTotals(o);
		return Collections.singletonList(Row.of("orderId", o.s("orderId"), "status", o.s("status"),
				"remark", o.s("remarks"), "remark2", o.s("remarks2"), "dishQty", t[0] == 0 ? "" : String.valueOf(t[0]),
				"ammt", t[0] == 0 ? "" : String.valueOf(t[1]), "orderDetail", table == null ? null : s.seatItem(c, table)));
	}

	public Object get_cancel_order_detail(Call c) {
		Store s = c.store;
		Row o = s.order(c.p("orderId"));
		if (o == null) {
			return 3201;
		}
		Row table = s.table(o.s("tableId"));
		Row r = Row.of("seats", table == null ? o.s("remarks2") : table.s("seats") + "人桌",
				"toilet", table == null ? "0" : table.s("has_toilet"), "order_time", o.s("book_date"),
				"receive_time", o.s("receive_time"), "customerName", o.s("con_name"), "mobile", o.s("con_phone"),
				"numbers", o.s("con_number"), "remark", o.s("remarks"), "picURL", table == null ? "" : c.img(table.s("pic")));
		if (table != null) {
			r.put("lowcost", table.s("lowcost"));
		}
		return Collections.singletonList(r);
	}

	public Object cancel_order(Call c) {
		Store s = c.store;
		Row u = s.auth(c.p("userId"), c.p("password"));
		if (u == null) {
			return 40004;
		}
		Row o = s.order(c.p("orderId"));
		if (o == null || !o.s("userId").equals(u.s("id"))) {
			return 3201;
		}
		if ("3".equals(o.s("status"))) {
			return 3601;
		}
		o.put("status", "3");
		return 3600;
	}

	/** ReviewList: the dishes of one booking with the user's 赞/踩 on each. */
	public Object get_order_detail_byid(Call c) {
		Store s = c.store;
		Row o = s.order(c.p("orderId"));
		if (o == null) {
			return 3201;
		}
		Row res = s.restaurant(o.s("res_id"));
		Row table = s.table(o.s("tableId"));
		List<Row> details = new ArrayList<Row>();
		for (Map<String, Object> d : o.maps("dishes")) {
			Row dish = s.dish(Row.str(d.get("dish_id")));
			int qty = Row.toInt(d.get("qty")), price = Row.toInt(d.get("price"));
			details.add(Row.of("dish_id", Row.str(d.get("dish_id")), "dish_name", dish == null ? "" : dish.s("dish_name"),
					"qty", String.valueOf(qty), "price", String.valueOf(price), "weight", dish == null ? "" : dish.s("dish_weight"),
					"amt", String.valueOf(qty * price), "cookStyleNattr", Row.str(d.get("cook")),
					"pic_url", dish == null ? "" : c.img(dish.s("pic")), "goal", Row.str(d.get("goal"))));
		}
		boolean open = !"3".equals(o.s("status")) && !Store.bookTime(o).toLocalDate().isBefore(java.time.LocalDate.now());
		return Row.of("order_id", o.s("orderId"), "status", o.s("status"), "res_name", res.s("res_name"),
				"table_name", table == null ? o.s("remarks2") : table.s("tableName"),
				"order_time", o.s("book_date") + " " + o.s("receive_time"), "desk", table == null ? "" : table.s("desks"),
				"order_again", open ? "1" : "0", "details", details);
	}

	/** DishRecord: the user's bookings with ordered dishes (optionally of one restaurant). "[]" when none. */
	public Object get_order_older(Call c) {
		Store s = c.store;
		List<Row> out = new ArrayList<Row>();
		for (Row o : Store.newest(s.orders, "book_date")) {
			if (!o.s("userId").equals(c.p("userId")) || o.maps("dishes").isEmpty()
					|| !c.p("res_id").isEmpty() && !c.p("res_id").equals(o.s("res_id"))) {
				continue;
			}
			int[] t = Store.dishTotals(o);
			out.add(Row.of("orderId", o.s("orderId"), "res_id", o.s("res_id"),
					"memberName", s.restaurant(o.s("res_id")).s("res_name"), "order_time", o.s("book_date"),
					"receive_time", o.s("receive_time"), "dishQty", String.valueOf(t[0]), "ammt", String.valueOf(t[1])));
		}
		return out;
	}

	/** The kinds of restaurant among the user's favourites. */
	public Object getStoreTypeList(Call c) {
		Store s = c.store;
		List<Row> out = new ArrayList<Row>();
		List<String> seen = new ArrayList<String>();
		for (Row f : Store.all(s.favourites, "userId", c.p("userId"))) {
			Row res = s.restaurant(f.s("res_id"));
			if (res != null && !seen.contains(res.s("type_id"))) {
				seen.add(res.s("type_id"));
				out.add(Row.of("id", res.s("type_id"), "typeName", s.typeName(res.s("type_id")), "di_type_id", res.s("type_id")));
			}
		}
		return out;
	}

	/** UserVipCard: the user's member cards, searched by key, paged, with the trailer. */
	public Object getUserCard(Call c) {
		Store s = c.store;
		List<Row> rows = new ArrayList<Row>();
		for (Row uc : Store.all(s.userCards, "userId", c.p("userId"))) {
			Row card = Store.find(s.cards, "card_id", uc.s("card_id"));
			Row res = s.restaurant(card.s("res_id"));
			if (!c.p("key").isEmpty() && !(card.s("cardName") + res.s("res_name")).contains(c.p("key"))) {
				continue;
			}
			rows.add(Row.of("card_id", card.s("card_id"), "user_card_id", uc.s("user_card_id"), "cardName", card.s("cardName"),
					"res_name", res.s("res_name"), "res_logo", c.img(res.s("logo")), "isScore", card.s("isScore"),
					"score", uc.s("score"), "isDeposit", card.s("isDeposit"), "balance", uc.s("balance")));
		}
		return Store.withTrailer(Store.page(rows, c.page(), Store.PAGE_SIZE), rows.size());
	}

	/**
	 * MsgUtil: issues a code for phone + tag (1 register, 2 forgotten password, 3 new phone), prints it
	 * for a human user and keeps it for tests. 4000 sent, 4001 failed, 4002 unknown number, 4003 taken.
	 */
	public Object sendCode(Call c) {
		Store s = c.store;
		String phone = c.p("phone"), tag = c.p("tag");
		if (!phone.matches("\\d{5,}")) {
			return 4001;
		}
		Row u = s.userByPhone(phone);
		if (("1".equals(tag) || "3".equals(tag)) && u != null) {
			return 4003;
		}
		if ("2".equals(tag) && u == null) {
			return 4002;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.smsCodes.put(phone + "#" + tag, code);
		System.out.println("[短信] 发送到 " + phone + " 的验证码: " + code + " (tag " + tag + ")");
		return 4000;
	}

	/**
	 * MsgUtil: 4100 when the code matches, else 4101. With tag 3 and the logged-in user's userId +
	 * password, the account moves to the new phone.
	 */
	public Object validateCode(Call c) {
		Store s = c.store;
		String key = c.p("phone") + "#" + c.p("tag");
		if (c.p("code").isEmpty() || !c.p("code").equals(s.smsCodes.get(key))) {
			return 4101;
		}
		s.smsCodes.remove(key);
		s.validated.add(key);
		Row u = s.auth(c.p("userId"), c.p("password"));
		if ("3".equals(c.p("tag")) && u != null) {
			u.put("phone", c.p("phone"));
		}
		return 4100;
	}
}
