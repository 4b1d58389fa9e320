/*
 * Describes one dish inside a dish group: an integer id, a name and an image URL, as listed by
 * NewDishesGroup, with no checking of any field.
 */
package cn.beltalia.bean.newBean;

/**
 * 菜品分组中的菜品
 * */
public class DishesGridList {
	private int id;//菜品id
	private String name;//菜名
	private String image_url;//菜品图片的url

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
