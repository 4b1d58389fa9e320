package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller Member (the restaurant tags of a
 * city, used as a filter of the restaurant list).
 */
public class Member {

	public Object getMemberTags(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row t : c.store.tags) {
			if (c.p("cityId").isEmpty() || t.s("cityId").equals(c.p("cityId"))) {
				out.add(Row.of("id", t.s("id"), "keyword", t.s("keyword")));
			}
		}
		return out;
	}
}
