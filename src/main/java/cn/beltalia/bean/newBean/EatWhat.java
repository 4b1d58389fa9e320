/*
 * Holds a "what to eat today" result: a shop count and a list of RestaurantInfo. count is set on
 * its own, so it need not equal the list size.
 */
package cn.beltalia.bean.newBean;

import cn.beltalia.bean.RestaurantInfo;

import java.util.List;

/**
 * 今天吃什么的结果
 * */
public class EatWhat {
	private int count;//店铺总数
	private List<RestaurantInfo> restaurants;//店铺列表

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<RestaurantInfo> getRestaurants() {
		return restaurants;
	}

	public void setRestaurants(List<RestaurantInfo> restaurants) {
		this.restaurants = restaurants;
	}
}
