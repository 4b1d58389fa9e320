package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller Recommend (the home screen's
 * recommended restaurants and dishes).
 */
public class Recommend {

	/** Recommended member restaurants; 7800 when none. */
	public Object getMemberRecomm(Call c) {
		List<Object> out = new ArrayList<Object>();
		for (Row r : c.store.restaurants) {
			if ("1".equals(r.s("recommend")) && "1".equals(r.s("is_member"))) {
				out.add(c.store.restaurantInfo(c, r));
			}
		}
		return out.isEmpty() ? (Object) 7800 : out;
	}

	/** Recommended dishes as FoodBean; 7900 when none. */
	public Object getDishesRecomm(Call c) {
		List<Object> out = new ArrayList<Object>();
		for (Row d : c.store.dishes) {
			if ("1".equals(d.s("recommend"))) {
				out.add(c.store.foodBean(c, d));
			}
		}
		return out.isEmpty() ? (Object) 7900 : out;
	}
}
