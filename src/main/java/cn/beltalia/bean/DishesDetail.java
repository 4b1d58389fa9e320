/*
 * Serializable description of one dish together with its restaurant, covering identity, text,
 * prices, counters and two lists of cooking options, all filled through setters and read back
 * unchanged. Every scalar is a String, so prices, counts and flags reach callers as raw text with
 * no parsing. The two lists are stored by reference. toString shows only the id and name.
 */
package cn.beltalia.bean;

import java.io.Serializable;
import java.util.List;

public class DishesDetail implements Serializable {

	private static final long serialVersionUID = 2584929488924284932L;
	private String disName;//类别名称
	private String dish_id;
	private String dish_name;
	private String dish_desc;
	private String dish_Taste;
	private String recommend;
	private String newDish;
	private String dish_base;
	private String dish_weight;
	/**
	 * Price fields are text, so they must be parsed before arithmetic or comparison; "12.5" and
	 * "12.50" are the same price but unequal strings.
	 */
	private String dish_price;
	private String pic_url;
	private String total_count;//浏览次数
	private String res_id;
	/**
	 * isPriceNow is only a string flag, and no method here chooses between dish_price and
	 * dish_vipprice, so whoever reads both fields decides which price applies.
	 */
	private String isPriceNow;//是否限时售卖
	private String dish_vipprice;//限时售卖的价格

	private String dish_spicy;
	private String dish_waittime;
	//辣度，等待时间，菜属性List列表，菜做法list列表,里面菜属性和做法获取属性值获取就可以了
	private List<cookAttrBean> attrList;
	private List<cookTypeBean> cookList;
	/**
	 * These copy restaurant details onto the dish record, and nothing here keeps them in step with
	 * any other restaurant object.
	 */
	private String townName;
	private String res_name;
	private String res_address;
	
	public String getRes_id() {
		return res_id;
	}

	public void setRes_id(String res_id) {
		this.res_id = res_id;
	}



	public String getIsPriceNow() {
		return isPriceNow;
	}

	public void setIsPriceNow(String isPriceNow) {
		this.isPriceNow = isPriceNow;
	}

	public String getDish_vipprice() {
		return dish_vipprice;
	}

	public void setDish_vipprice(String dish_vipprice) {
		this.dish_vipprice = dish_vipprice;
	}

	public String getDish_waittime() {
		return dish_waittime;
	}

	public void setDish_waittime(String dish_waittime) {
		this.dish_waittime = dish_waittime;
	}

	public String getDish_spicy() {
		return dish_spicy;
	}

	public void setDish_spicy(String dish_spicy) {
		this.dish_spicy = dish_spicy;
	}

	public List<cookAttrBean> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<cookAttrBean> attrList) {
		this.attrList = attrList;
	}

	public List<cookTypeBean> getCookList() {
		return cookList;
	}

	public void setCookList(List<cookTypeBean> cookList) {
		this.cookList = cookList;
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

	/**
	 * Static accessor for the serialization version constant; it needs no instance and returns the
	 * same value on every call.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getTotal_count() {
		return total_count;
	}

	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	public String getDish_desc() {
		return dish_desc;
	}

	public void setDish_desc(String dish_desc) {
		this.dish_desc = dish_desc;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getNewDish() {
		return newDish;
	}

	public void setNewDish(String newDish) {
		this.newDish = newDish;
	}

	public String getDish_Taste() {
		return dish_Taste;
	}

	public void setDish_Taste(String dish_Taste) {
		this.dish_Taste = dish_Taste;
	}

	public String getDish_base() {
		return dish_base;
	}

	public void setDish_base(String dish_base) {
		this.dish_base = dish_base;
	}

	public String getDish_weight() {
		return dish_weight;
	}

	public void setDish_weight(String dish_weight) {
		this.dish_weight = dish_weight;
	}

	public String getDish_price() {
		return dish_price;
	}

	public void setDish_price(String dish_price) {
		this.dish_price = dish_price;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	@Override
	public String toString() {
		// Prints only dish_id and dish_name followed by "...", e.g. DishesDetail [id=3,
		// dish_name=Soup...].
		return "DishesDetail [id=" + dish_id + ", dish_name=" + dish_name
				+ "...]";
	}

}
