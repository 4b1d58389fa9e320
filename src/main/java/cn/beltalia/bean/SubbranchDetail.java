/*
 * Serializable record for one branch of a merchant: its id, name, two phone numbers, address, two
 * further text fields, a web entry and a picture URL, with a toString that prints only a short
 * summary.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 点餐商家分店详细信息bean
 * */
public class SubbranchDetail implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = -7554841652800466432L;
	
	private String bran_id;
	private String bran_name;
	private String bran_tel;
	private String bran_tel2;
	private String bran_address;
	private String bran_lx;
	private String bran_ly;
	private String bran_web;
	private String pic_url;
	public String getBran_id() {
		return bran_id;
	}
	public void setBran_id(String bran_id) {
		this.bran_id = bran_id;
	}
	public String getBran_name() {
		return bran_name;
	}
	public void setBran_name(String bran_name) {
		this.bran_name = bran_name;
	}
	public String getBran_tel() {
		return bran_tel;
	}
	public void setBran_tel(String bran_tel) {
		this.bran_tel = bran_tel;
	}
	public String getBran_tel2() {
		return bran_tel2;
	}
	public void setBran_tel2(String bran_tel2) {
		this.bran_tel2 = bran_tel2;
	}
	public String getBran_address() {
		return bran_address;
	}
	public void setBran_address(String bran_address) {
		this.bran_address = bran_address;
	}
	public String getBran_lx() {
		return bran_lx;
	}
	public void setBran_lx(String bran_lx) {
		this.bran_lx = bran_lx;
	}
	public String getBran_ly() {
		return bran_ly;
	}
	public void setBran_ly(String bran_ly) {
		this.bran_ly = bran_ly;
	}
	public String getBran_web() {
		return bran_web;
	}
	public void setBran_web(String bran_web) {
		this.bran_web = bran_web;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	/**
	 * Prints only bran_id and bran_name and ends with a literal "...", so log output never shows
	 * the phone, address, web or picture fields.
	 */
	@Override
	public String toString() {
		return "SubbranchDetail [bran_id=" + bran_id + ", bran_name="
				+ bran_name + "...]";
	}
}
