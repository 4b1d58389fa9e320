/*
 * Holds a dish group's id and name as two strings with plain accessors; it is Serializable, so
 * instances can be written through Java serialization.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 菜品分组bean
 * */
public class DishesGroup implements Serializable {
	private static final long serialVersionUID = -6727405343367512556L;
	private String group_id;//分组id
	private String group_name;//分组名称

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
