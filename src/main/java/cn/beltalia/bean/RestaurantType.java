/*
 * Holds one shop type with its id, its name and a second id used in the favourites list.
 */
package cn.beltalia.bean;

/**
 * 店铺类型bean
 * */
public class RestaurantType {
	private String id;//类型id
	private String typeName;//类型名称
	/**
	 * di_type_id and id are separate values, so favourites are matched by di_type_id, not by id.
	 */
	private String di_type_id;//收藏列表中的类型id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDi_type_id() {
		return di_type_id;
	}

	public void setDi_type_id(String di_type_id) {
		this.di_type_id = di_type_id;
	}
}
