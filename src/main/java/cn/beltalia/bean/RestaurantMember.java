/*
 * Serializable restaurant profile with identity, two phone fields, mobile, website, address,
 * description, a booking flag, an invite flag and a logo. Each is a string stored and returned
 * unchanged by its accessors.
 */
package cn.beltalia.bean;

import java.io.Serializable;

public class RestaurantMember implements Serializable {

	private static final long serialVersionUID = 5492628149924493134L;
	private String res_id;
	private String res_name;
	private String res_kh;
	private String res_tel;
	/**
	 * res_tel2 is independent of res_tel, and nothing here fills one from the other or checks a
	 * number's format.
	 */
	private String res_tel2;
	private String res_address;
	private String res_mobile;
	private String res_website;
	/**
	 * Free text held as is, with no length or content limit applied here.
	 */
	private String res_desc;
	/**
	 * A text flag, so checks compare strings and must handle null while it is unset.
	 */
	private String is_book;
	private String isInvite;//1可邀请，0不可邀请(用于商家)
	

	public String getIsInvite() {
		return isInvite;
	}

	public void setIsInvite(String isInvite) {
		this.isInvite = isInvite;
	}
	/**
	 * Null until setRes_logo runs, like every field in this class.
	 */
	private String res_logo;

	public String getRes_logo() {
		return res_logo;
	}

	public void setRes_logo(String res_logo) {
		this.res_logo = res_logo;
	}

	public String getRes_id() {
		return res_id;
	}

	public void setRes_id(String res_id) {
		this.res_id = res_id;
	}

	public String getIs_book() {
		return is_book;
	}

	public void setIs_book(String is_book) {
		this.is_book = is_book;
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

	public String getRes_tel() {
		return res_tel;
	}

	public void setRes_tel(String res_tel) {
		this.res_tel = res_tel;
	}

	public String getRes_tel2() {
		return res_tel2;
	}

	public void setRes_tel2(String res_tel2) {
		this.res_tel2 = res_tel2;
	}

	public String getRes_address() {
		return res_address;
	}

	public void setRes_address(String res_address) {
		this.res_address = res_address;
	}

	public String getRes_mobile() {
		return res_mobile;
	}

	public void setRes_mobile(String res_mobile) {
		this.res_mobile = res_mobile;
	}

	public String getRes_website() {
		return res_website;
	}

	public void setRes_website(String res_website) {
		this.res_website = res_website;
	}

	public String getRes_desc() {
		return res_desc;
	}

	public void setRes_desc(String res_desc) {
		this.res_desc = res_desc;
	}

}
