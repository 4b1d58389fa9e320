/*
 * Holds a dish's detail: its description and image URL plus the shops that serve it. count is
 * stored apart from the restaurants list, so the two values need not agree and callers should not
 * assume one equals the size of the other.
 */
package cn.beltalia.bean.newBean;

import cn.beltalia.bean.RestaurantInfo;

import java.util.List;

/**
 * 菜品详情：介绍和有这道菜的店铺
 * */
public class NewDisheDetail {
	private int count;//店铺总数
	private String description;//菜品介绍
	private String image_url;//菜品图片的url
	private List<RestaurantInfo> restaurants;//店铺列表

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public List<RestaurantInfo> getRestaurants() {
		return restaurants;
	}

	public void setRestaurants(List<RestaurantInfo> restaurants) {
		this.restaurants = restaurants;
	}
}
