package cn.beltalia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend, which can't be had: its database. Every collection is seeded
 * from data.json (on the class path beside this class) and then changed by the requests; tests
 * read and change it directly.
 */
public class Store {

	public static final String DATA = "/cn/beltalia/server/data.json";
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
	public static final int PAGE_SIZE = 10;

	public List<Row> regions, types, tags, tastes, restaurants, branches, tables, albums, news, columns, adverts;
	public List<Row> dishGroups, dishes, topics, cards, users, userCards, cardRecords, bills, coupons, questions;
	public List<Row> gifts, userGifts, orders, favourites, pushes, tandians, wifi;
	public Row settings, version;

	/** Written by the app only: reviews, feedback, coupon questionnaires, client logs. */
	public final List<Row> reviews = new ArrayList<Row>();
	public final List<Row> feedbacks = new ArrayList<Row>();
	public final List<Row> logs = new ArrayList<Row>();
	/** SMS codes issued, key phone + "#" + tag. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** phone + "#" + tag pairs whose code was validated. */
	public final Set<String> validated = new HashSet<String>();
	/** Uploaded files by path ("/upload/..."). */
	public final Map<String, Call.Upload> uploads = new HashMap<String, Call.Upload>();
	/** Device mac + hotspot bssid pairs authorised by the Wi-Fi portal. */
	public final Set<String> wifiAuth = new HashSet<String>();

	public static Store load() {
		InputStream in = Store.class.getResourceAsStream(DATA);
		if (in == null) {
			throw new IllegalStateException(DATA + " is not on the class path");
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return new Store(relativeDates(buf.toString("UTF-8")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "{d+3}" in the seed is the date three days from today, so the seed never goes stale. */
	static String relativeDates(String text) {
		Matcher m = Pattern.compile("\\{d([+-]\\d+)\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		LocalDate today = LocalDate.now();
		while (m.find()) {
			m.appendReplacement(sb, today.plusDays(Integer.parseInt(m.group(1))).format(DATE));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public Store(String json) {
		Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
		JsonObject root = gson.fromJson(json, JsonObject.class);
		java.lang.reflect.Type listType = new TypeToken<List<Row>>() {
		}.getType();
		for (String name : new String[] { "regions", "types", "tags", "tastes", "restaurants", "branches", "tables",
				"albums", "news", "columns", "adverts", "dishGroups", "dishes", "topics", "cards", "users", "userCards",
				"cardRecords", "bills", "coupons", "questions", "gifts", "userGifts", "orders", "favourites", "pushes",
				"tandians", "wifi" }) {
			List<Row> list = root.has(name) ? gson.<List<Row>> fromJson(root.get(name), listType) : new ArrayList<Row>();
			try {
				Store.class.getField(name).set(this, list);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		settings = root.has("settings") ? gson.fromJson(root.get("settings"), Row.class) : new Row();
		version = root.has("version") ? gson.fromJson(root.get("version"), Row.class) : new Row();
	}

	// ------------------------------------------------------------------ lookups

	public static Row find(List<Row> list, String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (Row r : list) {
			if (value.equals(r.s(key))) {
				return r;
			}
		}
		return null;
	}

	public static List<Row> all(List<Row> list, String key, String value) {
		List<Row> out = new ArrayList<Row>();
		for (Row r : list) {
			if (r.s(key).equals(value)) {
				out.add(r);
			}
		}
		return out;
	}

	public static String nextId(List<Row> list, String key) {
		int max = 0;
		for (Row r : list) {
			max = Math.max(max, r.i(key));
		}
		return String.valueOf(max + 1);
	}

	public Row restaurant(String id) {
		return find(restaurants, "res_id", id);
	}

	public Row user(String id) {
		return find(users, "id", id);
	}

	public Row userByPhone(String phone) {
		return find(users, "phone", phone);
	}

	public Row order(String id) {
		return find(orders, "orderId", id);
	}

	public Row dish(String id) {
		return find(dishes, "dish_id", id);
	}

	public Row table(String id) {
		return find(tables, "tableId", id);
	}

	/** The user of a userId + password pair, or null. */
	public Row auth(String userId, String password) {
		Row u = user(userId);
		return u != null && u.s("password").equals(password) ? u : null;
	}

	/** The user an access_token was issued to (and the uid, where sent, names), or null. */
	public Row tokenUser(String uid, String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		Row u = find(users, "access_token", token);
		if (u != null && uid != null && !uid.isEmpty() && !uid.equals(u.s("id"))) {
			return null;
		}
		return u;
	}

	public String issueToken(Row user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		user.put("access_token", token);
		return token;
	}

	/** The SMS code last issued for a phone and tag (1 register, 2 reset password, 3 change phone). */
	public String smsCode(String phone, int tag) {
		return smsCodes.get(phone + "#" + tag);
	}

	public String saveUpload(String kind, Call.Upload file) {
		String name = file.filename == null ? "" : file.filename;
		String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		String path = "/upload/" + kind + "_" + (uploads.size() + 1) + ext;
		uploads.put(path, file);
		return path;
	}

	// ------------------------------------------------------------------ time

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	public static String today() {
		return LocalDate.now().format(DATE);
	}

	/** True for a "yyyy-MM-dd..." text before today; "" never expires. */
	public static boolean expired(String date) {
		return date != null && date.length() >= 10 && date.substring(0, 10).compareTo(today()) < 0;
	}

	public static LocalDateTime bookTime(Row order) {
		try {
			return LocalDateTime.of(LocalDate.parse(order.s("book_date"), DATE),
					LocalTime.parse(order.s("receive_time"), HM));
		} catch (RuntimeException e) {
			return LocalDateTime.now();
		}
	}

	/** Within one of the restaurant's opening hours (a range may pass midnight). */
	public static boolean inHours(Row res, LocalTime t) {
		List<Map<String, Object>> times = res.maps("times");
		if (times.isEmpty()) {
			return true;
		}
		int m = t.getHour() * 60 + t.getMinute();
		for (Map<String, Object> time : times) {
			int b = minutes(Row.str(time.get("time_begin")));
			int e = minutes(Row.str(time.get("time_end")));
			if (b <= e ? (m >= b && m <= e) : (m >= b || m <= e)) {
				return true;
			}
		}
		return false;
	}

	static int minutes(String hm) {
		String[] p = hm.split(":");
		return p.length < 2 ? 0 : Row.toInt(p[0]) * 60 + Row.toInt(p[1]);
	}

	/** A table is taken by any booking that is not cancelled within two hours of the time. */
	public boolean tableTaken(String tableId, LocalDateTime when) {
		for (Row o : orders) {
			if (tableId.equals(o.s("tableId")) && !"3".equals(o.s("status"))) {
				long diff = Math.abs(java.time.Duration.between(bookTime(o), when).toMinutes());
				if (diff < 120) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ regions

	/** The region ids a restaurant lies in, from its town up to its province. */
	public List<String> regionChain(Row res) {
		List<String> chain = new ArrayList<String>();
		Row r = find(regions, "region_id", res.s("region"));
		while (r != null && !chain.contains(r.s("region_id"))) {
			chain.add(r.s("region_id"));
			r = find(regions, "region_id", r.s("parent_id"));
		}
		return chain;
	}

	/** "" and "-1" mean no filter. */
	public boolean inRegion(Row res, String regionId) {
		return regionId == null || regionId.isEmpty() || "-1".equals(regionId) || regionChain(res).contains(regionId);
	}

	public String regionName(Row res, String level) {
		for (String id : regionChain(res)) {
			Row r = find(regions, "region_id", id);
			if (level.equals(r.s("level"))) {
				return r.s("region_name");
			}
		}
		return "";
	}

	// ------------------------------------------------------------------ what several controllers answer

	public static <T> List<T> page(List<T> all, int page, int size) {
		int from = (page - 1) * size;
		if (from >= all.size() || from < 0) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** The last element of a paged list: carries the total under every name the screens read. */
	public static Row trailer(int total) {
		String t = String.valueOf(total);
		return Row.of("total", t, "news_total", t, "gifts_total", t, "total_count", t);
	}

	public static List<Object> withTrailer(List<?> rows, int total) {
		List<Object> out = new ArrayList<Object>(rows);
		out.add(trailer(total));
		return out;
	}

	public boolean hasCards(Row res) {
		return find(cards, "res_id", res.s("res_id")) != null;
	}

	public boolean isFavourite(String userId, String resId) {
		for (Row f : favourites) {
			if (f.s("userId").equals(userId) && f.s("res_id").equals(resId)) {
				return true;
			}
		}
		return false;
	}

	/** The newest promotion (news type 3) of a restaurant, or null. */
	public Row promotion(Row res) {
		Row best = null;
		for (Row n : news) {
			if (n.s("res_id").equals(res.s("res_id")) && "3".equals(n.s("category"))
					&& (best == null || n.s("update_time").compareTo(best.s("update_time")) > 0)) {
				best = n;
			}
		}
		return best;
	}

	public String typeName(String typeId) {
		Row t = find(types, "id", typeId);
		return t == null ? "" : t.s("typeName");
	}

	/** RestaurantInfo: the rows of every restaurant list. */
	public Row restaurantInfo(Call c, Row res) {
		Row promo = promotion(res);
		return Row.of("res_id", res.s("res_id"), "res_name", res.s("res_name"), "res_kh", res.s("res_kh"),
				"res_address", res.s("res_address"), "res_tel", res.s("res_tel"), "res_logo", c.img(res.s("logo")),
				"res_lx", res.s("res_lx"), "res_ly", res.s("res_ly"), "new_id", promo == null ? "" : promo.s("id"),
				"new_title", promo == null ? "" : promo.s("title"), "is_book", res.s("is_book"),
				"is_card", hasCards(res) ? "1" : "0", "is_member", res.s("is_member"),
				"typeName", typeName(res.s("type_id")), "isInvite", res.s("isInvite"));
	}

	public List<Object> restaurantInfos(Call c, List<Row> list) {
		List<Object> out = new ArrayList<Object>();
		for (Row r : list) {
			out.add(restaurantInfo(c, r));
		}
		return out;
	}

	/** FoodBean: a dish in the food feed and the recommendations. */
	public Row foodBean(Call c, Row dish) {
		Row res = restaurant(dish.s("res_id"));
		return Row.of("food_id", dish.s("dish_id"), "food_name", dish.s("dish_name"), "pic_url", c.img(dish.s("pic")),
				"res_name", res.s("res_name"), "food_price", dish.s("dish_price"), "weight", dish.s("dish_weight"),
				"disName", regionName(res, "3"), "townName", regionName(res, "4"), "baseFood", dish.s("dish_base"),
				"food_desc", dish.s("dish_desc"), "res_address", res.s("res_address"), "res_id", res.s("res_id"),
				"is_new", dish.s("newDish"), "is_recom", dish.s("recommend"));
	}

	/** DishesDetail: a dish of a menu (with its cook types and attributes) or of a search. */
	public Row dishesDetail(Call c, Row dish, boolean menu) {
		Row res = restaurant(dish.s("res_id"));
		Row d = Row.of("dish_id", dish.s("dish_id"), "dish_name", dish.s("dish_name"), "dish_desc", dish.s("dish_desc"),
				"dish_Taste", dish.s("dish_Taste"), "dish_base", dish.s("dish_base"), "dish_weight", dish.s("dish_weight"),
				"dish_price", dish.s("dish_price"), "pic_url", c.img(dish.s("pic")), "recommend", dish.s("recommend"),
				"newDish", dish.s("newDish"), "isPriceNow", dish.s("isPriceNow"), "dish_vipprice", dish.s("dish_vipprice"),
				"dish_spicy", dish.s("dish_spicy"), "dish_waittime", dish.s("dish_waittime"), "res_id", res.s("res_id"),
				"res_name", res.s("res_name"), "res_address", res.s("res_address"), "disName", regionName(res, "3"),
				"townName", regionName(res, "4"));
		// a dish without cook types or attributes has none (null): the app opens the options dialog for any list
		if (menu && !dish.maps("cookList").isEmpty()) {
			d.put("cookList", dish.get("cookList"));
		}
		if (menu && !dish.maps("attrList").isEmpty()) {
			d.put("attrList", dish.get("attrList"));
		}
		return d;
	}

	/** NewsBean: a row of the news, job and message lists. */
	public Row newsBean(Call c, Row n) {
		Row res = restaurant(n.s("res_id"));
		return Row.of("id", n.s("id"), "type", n.s("category"), "title", n.s("title"),
				"res_name", res == null ? "美食易" : res.s("res_name"), "update_time", n.s("update_time"),
				"picURL", c.img(n.s("pic")), "description", n.s("description"));
	}

	/** BookingSeatsItem: a table; every text non-null (the adapters trim them). */
	public Row seatItem(Call c, Row t) {
		Row r = new Row();
		for (String k : new String[] { "tableId", "tableName", "type", "tb_desc", "seats", "desks", "area", "has_toilet",
				"hasTv", "airConditioner", "hasKtv", "restRoom", "lowcost" }) {
			r.put(k, t.s(k));
		}
		r.put("picURL", c.img(t.s("pic")));
		return r;
	}

	/** The ordered-dish totals of a booking: {count, amount}. */
	public static int[] dishTotals(Row order) {
		int qty = 0, amt = 0;
		for (Map<String, Object> d : order.maps("dishes")) {
			int q = Row.toInt(d.get("qty"));
			qty += q;
			amt += q * Row.toInt(d.get("price"));
		}
		return new int[] { qty, amt };
	}

	/** UserInfo: the answer of login and get_user_msg. */
	public static Row userInfo(Row u) {
		return Row.of("id", u.s("id"), "access_token", u.s("access_token"), "avatar", u.s("avatar"),
				"nickname", u.s("nickname"), "family_name", u.s("family_name"), "name", u.s("name"), "sex", u.s("sex"),
				"tandian_role", u.i("tandian_role"));
	}

	/** Newest first by a datetime field. */
	public static List<Row> newest(List<Row> list, final String key) {
		List<Row> out = new ArrayList<Row>(list);
		Collections.sort(out, (a, b) -> b.s(key).compareTo(a.s(key)));
		return out;
	}
}
