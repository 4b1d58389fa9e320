/*
 * Pairs a flavour type id with its display name; the two-argument constructor fills both in one
 * step, while the empty one leaves both null until the setters run.
 */
package cn.beltalia.bean;

/**
 * 口味类型bean
 * */
public class FoodType {
	private String type_id;//类型id
	private String type_name;//类型名称

	public FoodType() {
	}

	public FoodType(String type_id, String type_name) {
		this.type_id = type_id;
		this.type_name = type_name;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
}
