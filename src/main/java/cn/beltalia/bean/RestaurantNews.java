/*
 * Holds a shop's news link as id, type and title strings; it is Serializable with a fixed
 * serialVersionUID.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 店铺的资讯
 * */
public class RestaurantNews implements Serializable {
	private static final long serialVersionUID = 6484266978081209285L;
	private String id;//资讯id
	/**
	 * Type is text, so compare it with equals against "1" or "3".
	 */
	private String type;//类型，1资讯 3优惠
	private String title;//标题

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
