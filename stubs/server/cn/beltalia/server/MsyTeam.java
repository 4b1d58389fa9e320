package cn.beltalia.server;

import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller MsyTeam (a user's own 探店 posts
 * with their review state).
 */
public class MsyTeam {

	public Object getTandianByUser(Call c) {
		List<Row> posts = Store.all(Store.newest(c.store.tandians, "create_time"), "uid", c.p("uid"));
		return Tandian.list(c, posts, c.p("uid"));
	}
}
