/*
 * Describes a dish group: one group image URL and the DishesGridList entries shown inside it,
 * stored as given.
 */
package cn.beltalia.bean.newBean;

import java.util.List;

/**
 * 菜品分组
 * */
public class NewDishesGroup {
	private String image_url;//分组图片的url
	private List<DishesGridList> dishes;//分组中的菜品

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public List<DishesGridList> getDishes() {
		return dishes;
	}

	public void setDishes(List<DishesGridList> dishes) {
		this.dishes = dishes;
	}
}
