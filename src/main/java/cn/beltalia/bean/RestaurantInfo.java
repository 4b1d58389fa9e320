/*
 * Serializable list-entry record for one restaurant, carrying identity, contact details, a
 * promotion id and title, flags and a distance. All are strings that setters store and getters
 * return unchanged. It shares several field names with RestaurantMember, but nothing here converts
 * between the two.
 */
package cn.beltalia.bean;

import java.io.Serializable;

public class RestaurantInfo implements Serializable{

	private static final long serialVersionUID = -5785611158966717044L;
	/**
	 * res_lx and res_ly are opaque strings here, and nothing in this class parses or validates
	 * them.
	 */
	private String res_lx;
	private String res_ly;
	private String res_logo;

	private String res_id;//店铺id
	private String res_name;//店铺名字
	private String res_kh;//店铺kh名字
	private String res_address;//店铺地址
	private String res_tel;//店铺电话
	/**
	 * A count kept as text, so it must be parsed before use and may be null or non-numeric.
	 */
	private String total;//含有桌子的总数量
	private String new_id;//一条促销信息的id
	private String new_title;//促销信息的标题
	/**
	 * The status flags is_book, is_card, is_member and isInvite are strings, so checks on them
	 * must compare exact text and treat null as its own case.
	 */
	private String is_book;//店铺可预定的状态
	private String is_card;
	private String is_member;//店铺是否是会員的状态
	private String typeName;
	private String isInvite;//是否可邀请
	
	/**
	 * Distance is stored as text with no unit or format enforced here; sorting it as strings puts
	 * "10" before "9".
	 */
	private String distance;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getIsInvite() {
		return isInvite;
	}

	public void setIsInvite(String isInvite) {
		this.isInvite = isInvite;
	}

	public String getIs_card() {
		return is_card;
	}

	public void setIs_card(String is_card) {
		this.is_card = is_card;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIs_book() {
		return is_book;
	}

	public void setIs_book(String is_book) {
		this.is_book = is_book;
	}
	

	public String getIs_member() {
		return is_member;
	}

	public void setIs_member(String is_member) {
		this.is_member = is_member;
	}
	public String getRes_lx() {
		return res_lx;
	}

	public void setRes_lx(String res_lx) {
		this.res_lx = res_lx;
	}

	public String getRes_ly() {
		return res_ly;
	}

	public void setRes_ly(String res_ly) {
		this.res_ly = res_ly;
	}

	public String getRes_logo() {
		return res_logo;
	}

	public void setRes_logo(String res_logo) {
		this.res_logo = res_logo;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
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

	public String getRes_kh() {
		return res_kh;
	}

	public void setRes_kh(String res_kh) {
		this.res_kh = res_kh;
	}

	public String getRes_address() {
		return res_address;
	}

	public void setRes_address(String res_address) {
		this.res_address = res_address;
	}

	public String getRes_tel() {
		return res_tel;
	}

	public void setRes_tel(String res_tel) {
		this.res_tel = res_tel;
	}

	public String getNew_id() {
		return new_id;
	}

	public void setNew_id(String new_id) {
		this.new_id = new_id;
	}

	public String getNew_title() {
		return new_title;
	}

	public void setNew_title(String new_title) {
		this.new_title = new_title;
	}

}
