package cn.beltalia.server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend, which can't be had: controller GetData133 (regions,
 * restaurants, tables, menus, pictures, news, favourites, member cards, settings texts).
 */
public class GetData133 {

	/** The regions of one level (1 province .. 4 town); the app filters by parent_id itself. */
	public Object getCityList(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row r : c.store.regions) {
			if (r.s("level").equals(c.p("type"))) {
				out.add(Row.of("region_id", r.s("region_id"), "region_name", r.s("region_name"), "level", r.s("level"),
						"parent_id", r.s("parent_id")));
			}
		}
		return out.isEmpty() ? (Object) 40001 : out;
	}

	/**
	 * The restaurant list: by kind (dish_type), region (cityId, disId, townId), fliter ("0" the
	 * favourites of uid, "1" with member cards), tagId; sort "1" nearest to lat/lng first (with
	 * distance in metres). Paged, with the trailer.
	 */
	public Object getRes(Call c) {
		Store s = c.store;
		List<Row> list = new ArrayList<Row>();
		for (Row r : s.restaurants) {
			if (!c.p("dish_type").isEmpty() && !"-1".equals(c.p("dish_type")) && !r.s("type_id").equals(c.p("dish_type"))) {
				continue;
			}
			if (!s.inRegion(r, c.p("cityId")) || !s.inRegion(r, c.p("disId")) || !s.inRegion(r, c.p("townId"))) {
				continue;
			}
			if ("0".equals(c.p("fliter")) && !s.isFavourite(c.p("uid"), r.s("res_id"))
					|| "1".equals(c.p("fliter")) && !s.hasCards(r)) {
				continue;
			}
			if (!c.p("tagId").isEmpty() && !r.strings("tags").contains(c.p("tagId"))) {
				continue;
			}
			list.add(r);
		}
		final boolean near = "1".equals(c.p("sort"));
		final double lat = c.pd("lat"), lng = c.pd("lng");
		if (near) {
			Collections.sort(list, Comparator.comparingDouble(r -> distance(lat, lng, r)));
		}
		List<Row> out = new ArrayList<Row>();
		for (Row r : Store.page(list, c.page(), Store.PAGE_SIZE)) {
			Row info = s.restaurantInfo(c, r);
			if (near) {
				info.put("distance", String.valueOf(Math.round(distance(lat, lng, r))));
			}
			out.add(info);
		}
		return Store.withTrailer(out, list.size());
	}

	/** Metres between a point and a restaurant (res_ly latitude, res_lx longitude). */
	static double distance(double lat, double lng, Row r) {
		double lat2 = Row.toDouble(r.get("res_ly"));
		double lng2 = Row.toDouble(r.get("res_lx"));
		double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** RestaurantDetail of a restaurant; user_card_member names the cards userId holds there. */
	public Object getResById(Call c) {
		Store s = c.store;
		Row r = s.restaurant(c.p("res_id"));
		if (r == null) {
			return 804;
		}
		Row member = Row.of("res_id", r.s("res_id"), "res_name", r.s("res_name"), "res_kh", r.s("res_kh"),
				"res_tel", r.s("res_tel"), "res_tel2", r.s("res_tel2"), "res_mobile", r.s("res_mobile"),
				"res_address", r.s("res_address"), "res_website", r.s("res_website"), "res_desc", r.s("res_desc"),
				"is_book", r.s("is_book"), "isInvite", r.s("isInvite"), "res_logo", c.img(r.s("logo")));
		List<Row> newsRs = new ArrayList<Row>();
		boolean video = false;
		for (Row n : Store.newest(s.news, "update_time")) {
			if (n.s("res_id").equals(r.s("res_id"))) {
				if ("1".equals(n.s("category")) || "3".equals(n.s("category"))) {
					newsRs.add(Row.of("id", n.s("id"), "type", n.s("category"), "title", n.s("title")));
				}
				video |= "4".equals(n.s("category"));
			}
		}
		int rooms = 0, halls = 0;
		for (Row t : Store.all(s.tables, "res_id", r.s("res_id"))) {
			rooms += "1".equals(t.s("type")) ? 1 : 0;
			halls += "2".equals(t.s("type")) ? 1 : 0;
		}
		List<Row> userCards = new ArrayList<Row>();
		List<Row> held = new ArrayList<Row>();
		for (Row card : Store.all(s.cards, "res_id", r.s("res_id"))) {
			userCards.add(Row.of("card_id", card.s("card_id"), "cardName", card.s("cardName"),
					"cardService", card.s("cardService"), "description", card.s("description"), "isScore", card.s("isScore"),
					"isDeposit", card.s("isDeposit"), "autoGetCardId", card.s("autoGetCardId")));
			for (Row uc : Store.all(s.userCards, "card_id", card.s("card_id"))) {
				if (!c.p("userId").isEmpty() && uc.s("userId").equals(c.p("userId"))) {
					held.add(Row.of("card_id", card.s("card_id"), "cardName", card.s("cardName")));
				}
			}
		}
		List<String> pics = new ArrayList<String>();
		for (String p : r.strings("pics")) {
			pics.add(c.img(p));
		}
		Row d = Row.of("member_rs", Collections.singletonList(member), "news_rs", newsRs,
				"table_count", List.of(Row.of("number", String.valueOf(rooms), "table_type", "1"),
						Row.of("number", String.valueOf(halls), "table_type", "2")),
				"user_card", userCards.isEmpty() ? (Object) Boolean.FALSE : userCards,
				"bran_count", String.valueOf(Store.all(s.branches, "res_id", r.s("res_id")).size()),
				"restTime", r.s("restTime"), "isVideo", video ? "1" : "0", "user_card_member", held,
				"user_order_member", new ArrayList<Object>(), "pic_array", pics);
		if (!r.maps("times").isEmpty()) {
			d.put("times", r.get("times"));
		}
		return d;
	}

	public Object getResById_2(Call c) {
		Row r = c.store.restaurant(c.p("res_id"));
		return r == null ? (Object) 804 : Collections.singletonList(c.store.restaurantInfo(c, r));
	}

	public Object getBranch(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row b : Store.all(c.store.branches, "res_id", c.p("res_id"))) {
			out.add(Row.of("bran_id", b.s("bran_id"), "bran_name", b.s("bran_name"), "bran_tel", b.s("bran_tel"),
					"bran_tel2", b.s("bran_tel2"), "bran_address", b.s("bran_address"), "pic_url", c.img(b.s("pic")),
					"bran_lx", b.s("bran_lx"), "bran_ly", b.s("bran_ly"), "bran_web", b.s("bran_web")));
		}
		return out;
	}

	/** Albums of a restaurant, paged; 40001 past the last page. */
	public Object getPicGroup(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row a : Store.page(Store.all(c.store.albums, "res_id", c.p("res_id")), c.page(), Store.PAGE_SIZE)) {
			out.add(Row.of("group_id", a.s("group_id"), "group_picURL", c.img(a.s("cover")), "group_title", a.s("group_title")));
		}
		return out.isEmpty() ? (Object) 40001 : out;
	}

	/** GetPicById: pictures of a table (type 1, id tableId), an album (3, group_id) or a branch (4, bran_id). */
	public Object getPicById(Call c) {
		Store s = c.store;
		List<Row> out = new ArrayList<Row>();
		String type = c.p("type"), id = c.p("id");
		if ("1".equals(type) && s.table(id) != null) {
			Row t = s.table(id);
			out.add(Row.of("pic_url", c.img(t.s("pic")), "pic_desc", t.s("tb_desc"), "pic_title", t.s("tableName")));
			for (String p : t.strings("pics")) {
				out.add(Row.of("pic_url", c.img(p), "pic_desc", t.s("tb_desc"), "pic_title", t.s("tableName")));
			}
		} else if ("3".equals(type) && Store.find(s.albums, "group_id", id) != null) {
			for (Map<String, Object> p : Store.find(s.albums, "group_id", id).maps("pics")) {
				out.add(Row.of("pic_url", c.img(Row.str(p.get("pic"))), "pic_desc", Row.str(p.get("pic_desc")),
						"pic_title", Row.str(p.get("pic_title"))));
			}
		} else if ("4".equals(type) && Store.find(s.branches, "bran_id", id) != null) {
			Row b = Store.find(s.branches, "bran_id", id);
			for (String p : b.strings("pics")) {
				out.add(Row.of("pic_url", c.img(p), "pic_desc", b.s("bran_address"), "pic_title", b.s("bran_name")));
			}
		}
		return out.isEmpty() ? (Object) 40001 : out;
	}

	/** More pictures of a dish; "6700" when it has none. */
	public Object getDishesPics(Call c) {
		Row d = c.store.dish(c.p("dishesId"));
		List<Row> out = new ArrayList<Row>();
		if (d != null) {
			for (String p : d.strings("pics")) {
				out.add(Row.of("picURL", c.img(p)));
			}
		}
		return out.isEmpty() ? (Object) "6700" : out;
	}

	/**
	 * The tables of a restaurant (type 1 rooms, 2 hall); with time, only those free then. The
	 * trailer counts rooms and hall tables listed.
	 */
	public Object getTableList(Call c) {
		Store s = c.store;
		LocalDateTime when = parseTime(c.p("time"));
		List<Object> out = new ArrayList<Object>();
		int rooms = 0, halls = 0;
		for (Row t : Store.all(s.tables, "res_id", c.p("res_id"))) {
			if (!c.p("type").isEmpty() && !c.p("type").equals(t.s("type")) || when != null && s.tableTaken(t.s("tableId"), when)) {
				continue;
			}
			rooms += "1".equals(t.s("type")) ? 1 : 0;
			halls += "2".equals(t.s("type")) ? 1 : 0;
			out.add(s.seatItem(c, t));
		}
		out.add(Store.trailer(out.size()).with("hall_count", String.valueOf(halls)).with("room_count", String.valueOf(rooms)));
		return out;
	}

	static LocalDateTime parseTime(String text) {
		Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})\\D+(\\d{1,2}):(\\d{1,2})").matcher(text);
		if (!m.find()) {
			return null;
		}
		return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
	}

	public Object get_dishes_type(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row t : c.store.types) {
			out.add(Row.of("id", t.s("id"), "typeName", t.s("typeName")));
		}
		return out;
	}

	/** The kinds of restaurant found in a region. */
	public Object get_dishes_type_bycity(Call c) {
		Store s = c.store;
		List<Row> out = new ArrayList<Row>();
		for (Row t : s.types) {
			for (Row r : Store.all(s.restaurants, "type_id", t.s("id"))) {
				if (s.inRegion(r, c.p("cityId")) && s.inRegion(r, c.p("districtId")) && s.inRegion(r, c.p("townId"))) {
					out.add(Row.of("id", t.s("id"), "typeName", t.s("typeName")));
					break;
				}
			}
		}
		return out.isEmpty() ? (Object) 40001 : out;
	}

	/**
	 * Search: type 1 dishes, 2 restaurants whose texts hold every word of query_str, within the
	 * region (pro_id, city_id, calm_id, town_id). Trailer after the rows; 40001 when nothing matches.
	 */
	public Object do_search(Call c) {
		Store s = c.store;
		List<String> words = new ArrayList<String>();
		for (String w : c.p("query_str").split("\\s+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		List<Row> rows = new ArrayList<Row>();
		if ("1".equals(c.p("type"))) {
			for (Row d : s.dishes) {
				Row r = s.restaurant(d.s("res_id"));
				if (inSearchRegion(c, r) && holds(d.s("dish_name") + d.s("dish_desc") + d.s("dish_base") + d.s("dish_Taste")
						+ r.s("res_name"), words)) {
					rows.add(s.dishesDetail(c, d, false));
				}
			}
		} else {
			for (Row r : s.restaurants) {
				StringBuilder text = new StringBuilder(r.s("res_name") + r.s("res_kh") + r.s("res_address") + s.typeName(r.s("type_id")));
				for (String tag : r.strings("tags")) {
					text.append(Store.find(s.tags, "id", tag).s("keyword"));
				}
				if (inSearchRegion(c, r) && holds(text.toString(), words)) {
					rows.add(s.restaurantInfo(c, r));
				}
			}
		}
		return rows.isEmpty() ? (Object) "40001" : Store.withTrailer(rows, rows.size());
	}

	private static boolean inSearchRegion(Call c, Row r) {
		Store s = c.store;
		return s.inRegion(r, c.p("pro_id")) && s.inRegion(r, c.p("city_id")) && s.inRegion(r, c.p("calm_id"))
				&& s.inRegion(r, c.p("town_id"));
	}

	private static boolean holds(String text, List<String> words) {
		for (String w : words) {
			if (!text.toLowerCase().contains(w.toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	public Object getDiTypeList(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row t : c.store.tastes) {
			out.add(Row.of("type_id", t.s("type_id"), "type_name", t.s("type_name")));
		}
		return out;
	}

	/** The food feed: dishes of a taste (typeId), by price (order_type asc/desc), paged, with the trailer. */
	public Object getFineFood(Call c) {
		Store s = c.store;
		List<Row> list = new ArrayList<Row>();
		for (Row d : s.dishes) {
			if (c.p("typeId").isEmpty() || d.s("taste").equals(c.p("typeId"))) {
				list.add(d);
			}
		}
		Comparator<Row> byPrice = Comparator.comparingInt(d -> d.i("dish_price"));
		Collections.sort(list, "desc".equals(c.p("order_type")) ? byPrice.reversed() : byPrice);
		List<Row> out = new ArrayList<Row>();
		for (Row d : Store.page(list, c.page(), Store.PAGE_SIZE)) {
			out.add(s.foodBean(c, d));
		}
		return Store.withTrailer(out, list.size());
	}

	public Object getDishGroup(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row g : Store.all(c.store.dishGroups, "res_id", c.p("res_id"))) {
			out.add(Row.of("group_id", g.s("group_id"), "group_name", g.s("group_name")));
		}
		return out.isEmpty() ? (Object) 40001 : out;
	}

	/** The dishes of a menu group, paged; trailer total_count; 40001 past the last page. */
	public Object getDishes(Call c) {
		Store s = c.store;
		List<Row> list = new ArrayList<Row>();
		for (Row d : s.dishes) {
			if (d.s("res_id").equals(c.p("res_id")) && (c.p("group_id").isEmpty() || d.s("group_id").equals(c.p("group_id")))) {
				list.add(d);
			}
		}
		List<Row> out = new ArrayList<Row>();
		for (Row d : Store.page(list, c.page(), Store.PAGE_SIZE)) {
			out.add(s.dishesDetail(c, d, true));
		}
		return out.isEmpty() && c.page() > 1 ? (Object) 40001 : Store.withTrailer(out, list.size());
	}

	/**
	 * News lists: type 1 news (with res_id: that restaurant's news and offers), 2 jobs, 3 the
	 * messages of userId, none: all news. Paged, with the trailer.
	 */
	public Object getNewsList(Call c) {
		Store s = c.store;
		String type = c.p("type");
		List<Row> rows = new ArrayList<Row>();
		if ("3".equals(type)) {
			for (Row p : Store.newest(Store.all(s.pushes, "userId", c.p("userId")), "create_time")) {
				Row res = s.restaurant(p.s("res_id"));
				rows.add(Row.of("id", News.pushTarget(p), "type", p.s("type"), "title", p.s("title"),
						"res_name", res == null ? "美食易" : res.s("res_name"), "update_time", p.s("create_time"),
						"picURL", res == null ? "" : c.img(res.s("logo")), "description", p.get("content") instanceof String ? p.s("content") : ""));
			}
		} else {
			for (Row n : Store.newest(s.news, "update_time")) {
				String cat = n.s("category");
				boolean ok;
				if (!c.p("res_id").isEmpty()) {
					ok = n.s("res_id").equals(c.p("res_id")) && ("1".equals(cat) || "3".equals(cat));
				} else if (type.isEmpty() || "0".equals(type)) {
					ok = "1".equals(cat) || "2".equals(cat) || "3".equals(cat);
				} else {
					ok = cat.equals(type);
				}
				if (ok) {
					rows.add(s.newsBean(c, n));
				}
			}
		}
		return Store.withTrailer(Store.page(rows, c.page(), Store.PAGE_SIZE), rows.size());
	}

	/** News2Bean of a news item (its body HTML opens with its picture), with other offers (youhuiList) of the same restaurant or kind. */
	public Object getNewDetail(Call c) {
		Store s = c.store;
		Row n = Store.find(s.news, "id", c.p("newId"));
		if (n == null) {
			return 40001;
		}
		Row res = s.restaurant(n.s("res_id"));
		List<Row> others = new ArrayList<Row>();
		for (Row o : Store.newest(s.news, "update_time")) {
			boolean related = res != null ? o.s("res_id").equals(n.s("res_id")) && "3".equals(o.s("category"))
					: o.s("category").equals(n.s("category"));
			if (related && !o.s("id").equals(n.s("id")) && others.size() < 3) {
				others.add(s.newsBean(c, o));
			}
		}
		return Row.of("new_detail", Collections.singletonList(Row.of("title", n.s("title"),
				"res_name", res == null ? "美食易" : res.s("res_name"), "update_time", n.s("update_time"),
				"description", (n.s("pic").isEmpty() ? "" : "<p><img src=\"" + c.img(n.s("pic")) + "\"/></p>") + n.s("description"))),
				"canShare", n.s("canShare"), "youhuiList", others);
	}

	/** News2Bean of a message pushed to a user, with its pictures (new_pic). */
	public Object getNewPushDetail(Call c) {
		Store s = c.store;
		Row p = Store.find(s.pushes, "id", c.p("pushId"));
		if (p == null) {
			return 40001;
		}
		Row res = s.restaurant(p.s("res_id"));
		List<Row> pics = new ArrayList<Row>();
		for (Map<String, Object> pic : p.maps("pics")) {
			pics.add(Row.of("pic_url", c.img(Row.str(pic.get("pic"))), "pc_title", Row.str(pic.get("pc_title")),
					"pic_desc", Row.str(pic.get("pic_desc"))));
		}
		return Row.of("new_detail", Collections.singletonList(Row.of("title", p.s("title"),
				"res_name", res == null ? "美食易" : res.s("res_name"), "update_time", p.s("create_time"),
				"description", p.get("content") instanceof String ? p.s("content") : p.s("title"))),
				"new_pic", pics, "canShare", "1");
	}

	/** The videos (news kind 4) of a restaurant, paged, with the trailer. */
	public Object getVideoNewsList(Call c) {
		Store s = c.store;
		List<Row> rows = new ArrayList<Row>();
		for (Row n : Store.newest(s.news, "update_time")) {
			if ("4".equals(n.s("category")) && n.s("res_id").equals(c.p("res_id"))) {
				rows.add(Row.of("id", n.s("id"), "title", n.s("title"), "picURL", c.img(n.s("pic")),
						"update_time", n.s("update_time")));
			}
		}
		return Store.withTrailer(Store.page(rows, c.page(), Store.PAGE_SIZE), rows.size());
	}

	/** The user's favourites, by kind (dish_type) and region (cityId, disId), paged, with the trailer. */
	public Object getStoreList(Call c) {
		Store s = c.store;
		List<Row> list = new ArrayList<Row>();
		for (Row f : Store.all(s.favourites, "userId", c.p("userId"))) {
			Row r = s.restaurant(f.s("res_id"));
			if (r != null && (c.p("dish_type").isEmpty() || "-1".equals(c.p("dish_type")) || r.s("type_id").equals(c.p("dish_type")))
					&& s.inRegion(r, c.p("cityId")) && s.inRegion(r, c.p("disId"))) {
				list.add(r);
			}
		}
		return Store.withTrailer(s.restaurantInfos(c, Store.page(list, c.page(), Store.PAGE_SIZE)), list.size());
	}

	/** VipCard: a card and, when user_id holds it, its balance, score and user_card_id ("" otherwise). */
	public Object getCardDetail(Call c) {
		Store s = c.store;
		Row card = Store.find(s.cards, "card_id", c.p("card_id"));
		if (card == null) {
			return 3401;
		}
		Row res = s.restaurant(card.s("res_id"));
		Row held = null;
		for (Row uc : Store.all(s.userCards, "card_id", card.s("card_id"))) {
			if (!c.p("user_id").isEmpty() && uc.s("userId").equals(c.p("user_id"))) {
				held = uc;
			}
		}
		return Collections.singletonList(Row.of("card_id", card.s("card_id"), "autoGetCardId", card.s("autoGetCardId"),
				"cardName", card.s("cardName"), "cardService", card.s("cardService"), "card_pic", c.img(card.s("pic")),
				"description", card.s("description"), "isScore", card.s("isScore"), "res_name", res.s("res_name"),
				"res_logo", c.img(res.s("logo")), "isDeposit", card.s("isDeposit"),
				"balance", held == null ? "" : held.s("balance"), "score", held == null ? "" : held.s("score"),
				"user_card_id", held == null ? "" : held.s("user_card_id")));
	}

	/** The raw JSON array of a benefits message: [{type, content}, ...]. */
	public Object getBenefitsPushDetail(Call c) {
		Store s = c.store;
		Row p = Store.find(s.pushes, "id", c.p("pushId"));
		if (p == null) {
			return "[]";
		}
		if (p.get("content") instanceof List) {
			return p.get("content");
		}
		Row res = s.restaurant(p.s("res_id"));
		return List.of(Row.of("type", "1", "content", p.s("title")), Row.of("type", "0", "content", res == null ? "美食易" : res.s("res_name")));
	}

	public Object getTerms(Call c) {
		return Collections.singletonList(Row.of("id", "1", "content", c.store.settings.s("terms")));
	}

	/** Raw HTML: type msyservice (the member agreement) or msydescription (about). */
	public Object getMsySettings(Call c) {
		String html = c.store.settings.s(c.p("type"));
		return html.isEmpty() ? c.store.settings.s("msydescription") : html;
	}
}
