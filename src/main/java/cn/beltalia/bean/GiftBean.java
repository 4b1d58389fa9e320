/*
 * Describes one gift voucher the user holds, with every field a String behind plain accessors. The
 * three status flags are independent strings, so a voucher can be both expired and used at once;
 * callers test each with equals against "1".
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 我的礼品券bean
 * */
public class GiftBean implements Serializable {
	private static final long serialVersionUID = -8046396315243978606L;
	private String rec_id;//领取记录id
	private String memberName;//店铺名字
	private String name;//礼品名称
	/**
	 * end_time is plain text; parse it before comparing it with the current date, since string
	 * order only matches time order for a fixed zero-padded format.
	 */
	private String end_time;//有效期至
	private String need_book;//是否需要预订，1需要
	private String is_over;//是否过期，1过期
	private String is_finish;//是否已使用，1已使用
	/**
	 * Only the last entry of a list carries this count, so a caller reads it from the final
	 * element.
	 */
	private String gifts_total;//礼品券总数，只在列表最后一条

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getNeed_book() {
		return need_book;
	}

	public void setNeed_book(String need_book) {
		this.need_book = need_book;
	}

	public String getIs_over() {
		return is_over;
	}

	public void setIs_over(String is_over) {
		this.is_over = is_over;
	}

	public String getIs_finish() {
		return is_finish;
	}

	public void setIs_finish(String is_finish) {
		this.is_finish = is_finish;
	}

	public String getGifts_total() {
		return gifts_total;
	}

	public void setGifts_total(String gifts_total) {
		this.gifts_total = gifts_total;
	}
}
