/*
 * Gson bean for one cooking spec of a dish: id, name, price and weight, all held as strings.
 */
package cn.beltalia.bean;

import com.google.gson.annotations.Expose;

/**
 * 规格bean
 * */
public class cookTypeBean implements java.io.Serializable {
	@Expose
	private String cook_id;
	private String cook_name;
	private String cook_price;
	private String cook_weight;
	
	
	public String getCook_id() {
		return cook_id;
	}
	public void setCook_id(String cook_id) {
		this.cook_id = cook_id;
	}
	public String getCook_name() {
		return cook_name;
	}
	public void setCook_name(String cook_name) {
		this.cook_name = cook_name;
	}
	public String getCook_price() {
		return cook_price;
	}
	public void setCook_price(String cook_price) {
		this.cook_price = cook_price;
	}
	public String getCook_weight() {
		return cook_weight;
	}
	public void setCook_weight(String cook_weight) {
		this.cook_weight = cook_weight;
	}
}
