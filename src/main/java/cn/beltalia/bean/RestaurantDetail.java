/*
 * Serializable bundle of a restaurant's detail data: a picture array, lists of member, news,
 * table-count, time, card and order entries, an untyped card object and several string fields.
 * Each is stored and returned as given. Fields and accessors are interleaved, with isVideo and
 * restTime declared after their first accessors.
 */
package cn.beltalia.bean;

import java.io.Serializable;
import java.util.List;

public class RestaurantDetail implements Serializable {

	private static final long serialVersionUID = -4594597422468871258L;
	/**
	 * getPic_array hands out the stored array itself, so writing into it changes this object.
	 */
	private String[] pic_array;
	private List<RestaurantMember> member_rs;
	private List<RestaurantNews> news_rs;
	private List<RestaurantTableCount> table_count;
	private List<RestaurantTime> times;
	public String getIsVideo() {
		return isVideo;
	}

	public void setIsVideo(String isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * A string, not a boolean, so tests on it compare text.
	 */
	private String isVideo;
	private String restTime;

	public String getRestTime() {
		return restTime;
	}

	public void setRestTime(String restTime) {
		this.restTime = restTime;
	}

	private List<RestaurantVipCardBean> user_card_member;
	private List<RestaurantOrderBean> user_order_member;
	/**
	 * Declared as Object, so callers must check its runtime type before casting. Serializing this
	 * class works only when the stored value is itself serializable or null.
	 */
	private Object user_card;
	// 分店数
	private String bran_count;

	public List<RestaurantVipCardBean> getUser_card_member() {
		return user_card_member;
	}

	public void setUser_card_member(
			List<RestaurantVipCardBean> user_card_member) {
		this.user_card_member = user_card_member;
	}

	public List<RestaurantOrderBean> getUser_order_member() {
		return user_order_member;
	}

	public void setUser_order_member(
			List<RestaurantOrderBean> user_order_member) {
		this.user_order_member = user_order_member;
	}

	public Object getUser_card() {
		return user_card;
	}
	

	public void setUser_card(Object user_card) {
		this.user_card = user_card;
	}

	public String getBran_count() {
		return bran_count;
	}

	public void setBran_count(String bran_count) {
		this.bran_count = bran_count;
	}

	public List<RestaurantTime> getTimes() {
		return times;
	}

	public void setTimes(List<RestaurantTime> times) {
		this.times = times;
	}

	public String[] getPic_array() {
		return pic_array;
	}

	public void setPic_array(String[] pic_array) {
		this.pic_array = pic_array;
	}

	public List<RestaurantMember> getMember_rs() {
		return member_rs;
	}

	public void setMember_rs(List<RestaurantMember> member_rs) {
		this.member_rs = member_rs;
	}

	public List<RestaurantNews> getNews_rs() {
		return news_rs;
	}

	public void setNews_rs(List<RestaurantNews> news_rs) {
		this.news_rs = news_rs;
	}

	public List<RestaurantTableCount> getTable_count() {
		return table_count;
	}

	public void setTable_count(List<RestaurantTableCount> table_count) {
		this.table_count = table_count;
	}
}
