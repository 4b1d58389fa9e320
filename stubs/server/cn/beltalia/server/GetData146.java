package cn.beltalia.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend, which can't be had: controller GetData146 (dish topics of the
 * home banner and "今天吃什么"). No paging: each answer is one element with every restaurant and
 * their count.
 */
public class GetData146 {

	/** NewDishesGroup: a topic's picture and its dishes (DishesGridList, numeric id). */
	public Object getDishGroup(Call c) {
		Row topic = Store.find(c.store.topics, "groupid", c.p("groupid"));
		if (topic == null) {
			return 40001;
		}
		List<Row> dishes = new ArrayList<Row>();
		for (Map<String, Object> d : topic.maps("dishes")) {
			dishes.add(Row.of("id", Row.toInt(d.get("id")), "name", Row.str(d.get("name")),
					"image_url", c.img(Row.str(d.get("image"))), "description", Row.str(d.get("description"))));
		}
		return Collections.singletonList(Row.of("image_url", c.img(topic.s("image")), "title", topic.s("title"), "dishes", dishes));
	}

	/** NewDisheDetail: a topic dish and the restaurants serving it. */
	public Object getDishGroupDetail(Call c) {
		Store s = c.store;
		for (Row topic : s.topics) {
			for (Map<String, Object> d : topic.maps("dishes")) {
				if (Row.str(d.get("id")).equals(c.p("dishid"))) {
					List<Row> list = new ArrayList<Row>();
					for (Object id : (List<?>) d.get("res_ids")) {
						Row r = s.restaurant(Row.str(id));
						if (r != null) {
							list.add(r);
						}
					}
					return Collections.singletonList(Row.of("count", list.size(), "description", Row.str(d.get("description")),
							"image_url", c.img(Row.str(d.get("image"))), "restaurants", s.restaurantInfos(c, list)));
				}
			}
		}
		return 40001;
	}

	/** EatWhat: restaurants of the region that serve the meal (0 breakfast .. 4 night snack). */
	public Object getMeal(Call c) {
		Store s = c.store;
		List<Row> list = new ArrayList<Row>();
		for (Row r : s.restaurants) {
			if (r.strings("meals").contains(c.p("mealtime")) && s.inRegion(r, c.p("provinceid"))
					&& s.inRegion(r, c.p("cityid")) && s.inRegion(r, c.p("areaid"))) {
				list.add(r);
			}
		}
		return Collections.singletonList(Row.of("count", list.size(), "restaurants", s.restaurantInfos(c, list)));
	}
}
