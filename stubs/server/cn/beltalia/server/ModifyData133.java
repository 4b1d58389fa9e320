package cn.beltalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend, which can't be had: controller ModifyData133 (favourites,
 * bookings, dish orders, reviews, feedback, claiming member cards).
 */
public class ModifyData133 {

	public Object addStore(Call c) {
		Store s = c.store;
		Row u = s.auth(c.p("userId"), c.p("password"));
		if (u == null) {
			return 40004;
		}
		if (s.restaurant(c.p("res_id")) == null) {
			return 804;
		}
		if (s.isFavourite(u.s("id"), c.p("res_id"))) {
			return 1002;
		}
		s.favourites.add(Row.of("userId", u.s("id"), "res_id", c.p("res_id")));
		return 1001;
	}

	public Object delStore(Call c) {
		Store s = c.store;
		Row u = s.auth(c.p("userId"), c.p("password"));
		if (u == null) {
			return 40004;
		}
		for (Iterator<Row> it = s.favourites.iterator(); it.hasNext();) {
			Row f = it.next();
			if (f.s("userId").equals(u.s("id")) && f.s("res_id").equals(c.p("res_id"))) {
				it.remove();
				return 1101;
			}
		}
		return 1104;
	}

	/**
	 * Books a table: {"orderId": n, "create_time": ...}; 1503 time past, 1504 outside the opening
	 * hours, 1507 the table is unknown or taken. book_time is a unix time in seconds (milliseconds
	 * are accepted too). A scanned table (isScan=1) is taken at once: the guest is there (status 2).
	 */
	public Object bookTable(Call c) {
		Store s = c.store;
		Row u = s.auth(c.p("userId"), c.p("password"));
		if (u == null) {
			return 40004;
		}
		Row res = s.restaurant(c.p("res_id"));
		if (res == null) {
			return 804;
		}
		boolean scan = "1".equals(c.p("isScan"));
		LocalDateTime when;
		if (scan) {
			// a scanned table is taken now, whatever clock the phone keeps
			when = LocalDateTime.now().withSecond(0).withNano(0);
		} else {
			long t;
			try {
				t = (long) Double.parseDouble(c.p("book_time"));
			} catch (NumberFormatException e) {
				return 1507;
			}
			when = LocalDateTime.ofInstant(Instant.ofEpochSecond(t > 100000000000L ? t / 1000 : t), ZoneId.systemDefault());
		}
		if (when.isBefore(LocalDateTime.now().minusMinutes(1))) {
			return 1503;
		}
		if (!scan && !Store.inHours(res, when.toLocalTime())) {
			return 1504;
		}
		String tableId = c.p("tableId");
		if (!tableId.isEmpty()) {
			Row table = s.table(tableId);
			if (table == null || !table.s("res_id").equals(res.s("res_id")) || s.tableTaken(tableId, when)) {
				return 1507;
			}
		}
		Row o = Row.of("orderId", Store.nextId(s.orders, "orderId"), "userId", u.s("id"), "res_id", res.s("res_id"),
				"tableId", tableId, "book_date", when.toLocalDate().format(Store.DATE),
				"receive_time", when.toLocalTime().format(Store.HM), "con_name", c.p("con_name"),
				"con_phone", c.p("con_phone"), "con_number", c.p("con_number"), "remarks", c.p("remarks"),
				"remarks2", c.p("remarks2"), "isScan", scan ? "1" : "0", "book_type", c.p("book_type"),
				"status", scan ? "2" : "0", "create_time", Store.now(), "dishes", new ArrayList<Object>());
		s.orders.add(o);
		return Row.of("orderId", o.i("orderId"), "create_time", o.s("create_time"));
	}

	public Object updateOrder(Call c) {
		Row o = c.store.order(c.p("orderId"));
		if (o == null || "3".equals(o.s("status"))) {
			return 5101;
		}
		o.put("con_name", c.p("con_name"));
		o.put("con_phone", c.p("con_phone"));
		o.put("con_number", c.p("con_number"));
		o.put("remarks", c.p("remark"));
		return 5100;
	}

	/**
	 * A review (userId is the phone). A 赞 (goal 1) or 踩 (goal 2) without text marks the dish of the
	 * booking; text is kept as a comment. 2701 before the booked time.
	 */
	public Object do_review(Call c) {
		Store s = c.store;
		Row u = s.userByPhone(c.p("userId"));
		if (u == null) {
			return 40004;
		}
		Row o = s.order(c.p("orderId"));
		if (o != null && Store.bookTime(o).isAfter(LocalDateTime.now())) {
			return 2701;
		}
		s.reviews.add(Row.of("type", c.p("type"), "goal", c.p("goal"), "content", c.p("content"), "res_id", c.p("res_id"),
				"orderId", c.p("orderId"), "dishesId", c.p("dishesId"), "userId", u.s("id"), "create_time", Store.now()));
		if (o != null && "1".equals(c.p("type")) && c.p("content").isEmpty()
				&& ("1".equals(c.p("goal")) || "2".equals(c.p("goal")))) {
			for (Map<String, Object> d : o.maps("dishes")) {
				if (Row.str(d.get("dish_id")).equals(c.p("dishesId"))) {
					d.put("goal", c.p("goal"));
				}
			}
		}
		return 2700;
	}

	public Object feedBack(Call c) {
		if (c.p("content").isEmpty()) {
			return 2901;
		}
		c.store.feedbacks.add(Row.of("userId", c.p("userId"), "content", c.p("content"),
				"feedback_type", c.p("feedback_type"), "create_time", Store.now()));
		return 2900;
	}

	/** Claims a member card that can be had online (autoGetCardId 1). */
	public Object getMemberCard(Call c) {
		Store s = c.store;
		Row u = s.user(c.p("userId"));
		Row card = Store.find(s.cards, "card_id", c.p("cardId"));
		if (u == null || card == null || !"1".equals(card.s("autoGetCardId"))) {
			return 3302;
		}
		for (Row uc : Store.all(s.userCards, "userId", u.s("id"))) {
			if (uc.s("card_id").equals(card.s("card_id"))) {
				return 3301;
			}
		}
		s.userCards.add(Row.of("user_card_id", Store.nextId(s.userCards, "user_card_id"), "userId", u.s("id"),
				"card_id", card.s("card_id"), "balance", "0.00", "score", "0", "get_time", Store.now()));
		return 3300;
	}

	/**
	 * The dish order of a booking (OrderedDishesActivity): dishes is the JSON array of OrderBean
	 * (ordersId, qty, amount = unit price, dishesId, create_time, cookBeans[cook_id],
	 * cookAttrOptionBeans[attr_id]). 3200 ordered; 3201 no such booking, or a dish that is not of the
	 * booking's restaurant (nothing is ordered then).
	 */
	public Object orderDishes(Call c) {
		Store s = c.store;
		Row u = s.auth(c.p("userId"), c.p("password"));
		if (u == null) {
			return 40004;
		}
		Row o = s.order(c.p("orderId"));
		if (o == null || !o.s("userId").equals(u.s("id")) || "3".equals(o.s("status"))) {
			return 3201;
		}
		JsonArray items;
		try {
			items = JsonParser.parseString(c.p("dishes").isEmpty() ? "[]" : c.p("dishes")).getAsJsonArray();
		} catch (RuntimeException e) {
			return 3201;
		}
		for (JsonElement e : items) {
			Row dish = s.dish(text(e.getAsJsonObject(), "dishesId"));
			if (dish == null || !dish.s("res_id").equals(o.s("res_id"))) {
				return 3201;
			}
		}
		List<Map<String, Object>> ordered = o.maps("dishes");
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			Row dish = s.dish(text(item, "dishesId"));
			int qty = Row.toInt(text(item, "qty"));
			if (qty <= 0) {
				continue;
			}
			String cook = cookText(dish, ids(item, "cookBeans", "cook_id"), ids(item, "cookAttrOptionBeans", "attr_id"));
			String price = text(item, "amount").isEmpty() ? dish.s("dish_price") : text(item, "amount");
			Map<String, Object> same = null;
			for (Map<String, Object> d : ordered) {
				if (Row.str(d.get("dish_id")).equals(dish.s("dish_id")) && Row.str(d.get("cook")).equals(cook)) {
					same = d;
				}
			}
			if (same != null) {
				same.put("qty", String.valueOf(Row.toInt(same.get("qty")) + qty));
			} else {
				ordered.add(Row.of("dish_id", dish.s("dish_id"), "qty", String.valueOf(qty),
						"price", String.valueOf(Row.toInt(price)), "cook", cook, "goal", ""));
			}
		}
		return 3200;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static List<String> ids(JsonObject o, String list, String key) {
		List<String> out = new ArrayList<String>();
		if (o.has(list) && o.get(list).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(list)) {
				out.add(text(e.getAsJsonObject(), key));
			}
		}
		return out;
	}

	/** The names of the chosen cook types and attribute options, e.g. "椒盐 微辣". */
	private static String cookText(Row dish, List<String> cookIds, List<String> attrIds) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> cook : dish.maps("cookList")) {
			if (cookIds.contains(Row.str(cook.get("cook_id")))) {
				sb.append(sb.length() > 0 ? " " : "").append(Row.str(cook.get("cook_name")));
			}
		}
		for (Map<String, Object> attr : dish.maps("attrList")) {
			Object options = attr.get("attr_options");
			if (options instanceof List) {
				for (Object opt : (List<?>) options) {
					Map<?, ?> m = (Map<?, ?>) opt;
					if (attrIds.contains(Row.str(m.get("attr_id")))) {
						sb.append(sb.length() > 0 ? " " : "").append(Row.str(m.get("attr_name")));
					}
				}
			}
		}
		return sb.toString();
	}
}
