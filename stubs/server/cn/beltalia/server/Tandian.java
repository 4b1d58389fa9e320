package cn.beltalia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend, which can't be had: controller Tandian (探店 posts: the list,
 * likes, picture upload, new posts, the rules). A post of a normal user waits for review
 * (examined 0); one of a 达人 (tandian_role != 0) is shown at once.
 */
public class Tandian {

	/** PryShopBean of the approved posts (filter 1) or all, newest first, paged by page/pagesize. */
	public Object getList(Call c) {
		List<Row> posts = new ArrayList<Row>();
		for (Row t : Store.newest(c.store.tandians, "create_time")) {
			if (!"1".equals(c.p("filter")) || "1".equals(t.s("examined"))) {
				posts.add(t);
			}
		}
		return list(c, posts, c.p("uid"));
	}

	static Row list(Call c, List<Row> posts, String viewer) {
		int size = Math.max(1, c.pi("pagesize", 10));
		List<Row> items = new ArrayList<Row>();
		for (Row t : Store.page(posts, Math.max(1, c.pi("page", 1)), size)) {
			Row author = c.store.user(t.s("uid"));
			List<Row> images = new ArrayList<Row>();
			for (Map<String, Object> img : t.maps("images")) {
				images.add(Row.of("image_url", Row.str(img.get("image_url")), "content", Row.str(img.get("content"))));
			}
			items.add(Row.of("id", t.i("id"), "avatar", author == null ? "" : author.s("avatar"),
					"nickname", author == null ? "" : author.s("nickname"), "create_time", t.s("create_time"),
					"content", t.s("content"), "islike", t.strings("likers").contains(viewer) ? 1 : 0, "likes", t.i("likes"),
					"examined", t.i("examined"), "reason", t.s("reason"), "images", images));
		}
		return Row.of("total", posts.size(), "list", items);
	}

	/** "20000" liked (once per user), "20001" already liked, "40000" not logged in. */
	@SuppressWarnings("unchecked")
	public Object like(Call c) {
		Row u = c.store.tokenUser(c.p("uid"), c.p("user_token"));
		if (u == null) {
			return "40000";
		}
		Row t = Store.find(c.store.tandians, "id", c.p("tid"));
		if (t == null) {
			return "40001";
		}
		if (t.strings("likers").contains(u.s("id"))) {
			return "20001";
		}
		if (!(t.get("likers") instanceof List)) {
			t.put("likers", new ArrayList<Object>());
		}
		((List<Object>) t.get("likers")).add(u.s("id"));
		t.put("likes", String.valueOf(t.i("likes") + 1));
		return "20000";
	}

	/** Stores one picture: {"url": relative path}; "500" when the token is not valid. */
	public Object uploadImage(Call c) {
		Row u = c.store.tokenUser(c.p("uid"), c.p("user_token"));
		if (u == null) {
			return "500";
		}
		Call.Upload file = c.files.get("image");
		if (file == null || file.data.length == 0) {
			return "40002";
		}
		return Row.of("url", c.store.saveUpload("tandian", file));
	}

	/** A new post from content and images (JSON [{url, seq, content}]); "20000" stored, "500" token not valid. */
	public Object newTandian(Call c) {
		Store s = c.store;
		Row u = s.tokenUser(c.p("uid"), c.p("user_token"));
		if (u == null) {
			return "500";
		}
		List<Row> images = new ArrayList<Row>();
		try {
			for (JsonElement e : JsonParser.parseString(c.p("images").isEmpty() ? "[]" : c.p("images")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				images.add(Row.of("image_url", o.has("url") ? o.get("url").getAsString() : "",
						"content", o.has("content") && !o.get("content").isJsonNull() ? o.get("content").getAsString() : "",
						"seq", o.has("seq") ? o.get("seq").getAsInt() : images.size()));
			}
		} catch (RuntimeException e) {
			return "40002";
		}
		images.sort((a, b) -> a.i("seq") - b.i("seq"));
		s.tandians.add(Row.of("id", Store.nextId(s.tandians, "id"), "uid", u.s("id"), "content", c.p("content"),
				"create_time", Store.now(), "images", images, "likers", new ArrayList<Object>(), "likes", "0",
				"examined", u.i("tandian_role") != 0 ? "1" : "0", "reason", ""));
		return "20000";
	}

	/** Raw HTML: the 探店 rules. */
	public Object rule(Call c) {
		return c.store.settings.s("rule");
	}
}
