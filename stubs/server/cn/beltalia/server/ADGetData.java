package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller ADGetData (home banners; jump_type
 * 1/2 news, 3/4 gift vouchers, 6 dish topic).
 */
public class ADGetData {

	public Object getHomeAdvert(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row a : c.store.adverts) {
			out.add(Row.of("id", a.s("id"), "pic_url", c.img(a.s("pic")), "jump_type", a.s("jump_type"),
					"jump_newid", a.s("jump_newid")));
		}
		return out;
	}
}
