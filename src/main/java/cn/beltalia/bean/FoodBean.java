/*
 * Holds one dish entry together with the district, town and shop it belongs to, all as Strings set
 * and read through plain accessors. It is Serializable, and keeping serialVersionUID fixed keeps
 * earlier serialized instances readable. Nothing here converts or checks values, so callers parse
 * price and total and compare flags as text.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 美食bean
 * */
public class FoodBean implements Serializable {
	private static final long serialVersionUID = 3723677191117797999L;
	private String food_id;//菜品id
	private String food_name;//菜名
	private String food_desc;//菜品描述
	/**
	 * Being text, "0" and "0.00" differ under equals, so parse the price before testing for the
	 * no-price case.
	 */
	private String food_price;//价格，0表示没有价格
	private String weight;//规格
	private String baseFood;//主料
	private String pic_url;//菜品图片的url
	/**
	 * is_new and is_recom are flag strings; compare them with equals rather than ==, since ==
	 * tests whether two String objects are the same object.
	 */
	private String is_new;//是否新菜
	private String is_recom;//是否推荐
	private String disName;//区名
	private String townName;//镇街名
	private String res_id;//店铺id
	private String res_name;//店铺名字
	private String res_address;//店铺地址
	/**
	 * Only the final item in a list carries this, so read it from the last element rather than the
	 * first.
	 */
	private String total;//美食总数，只在列表最后一条

	public String getFood_id() {
		return food_id;
	}

	public void setFood_id(String food_id) {
		this.food_id = food_id;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getFood_desc() {
		return food_desc;
	}

	public void setFood_desc(String food_desc) {
		this.food_desc = food_desc;
	}

	public String getFood_price() {
		return food_price;
	}

	public void setFood_price(String food_price) {
		this.food_price = food_price;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBaseFood() {
		return baseFood;
	}

	public void setBaseFood(String baseFood) {
		this.baseFood = baseFood;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getIs_new() {
		return is_new;
	}

	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}

	public String getIs_recom() {
		return is_recom;
	}

	public void setIs_recom(String is_recom) {
		this.is_recom = is_recom;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}

	public String getRes_id() {
		return res_id;
	}

	public void setRes_id(String res_id) {
		this.res_id = res_id;
	}

	public String getRes_name() {
		return res_name;
	}

	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}

	public String getRes_address() {
		return res_address;
	}

	public void setRes_address(String res_address) {
		this.res_address = res_address;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
