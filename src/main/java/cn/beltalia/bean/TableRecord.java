/*
 * Serializable seat-booking record: seven book_* strings describe the booking and its contact, and
 * an attached OrderInfo carries the order fields. BookingTableHelper spreads both parts over the
 * columns of one table row and rebuilds them when reading.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 
 * 订座Bean
 * */

public class TableRecord implements Serializable {

	private static final long serialVersionUID = -2832414233415832785L;

	private String book_res_hours;
	private String book_res_desc;
	private String book_info_contact;
	private String book_info_phone;
	private String book_info_num;
	private String book_info_remark;
	private String book_info_pic_url;

	/**
	 * Holds the order side of the booking (order id, dates, restaurant, table, status);
	 * BookingTableHelper.insertOrUpdate reads only this part of each record, so a record without
	 * it cannot be stored that way.
	 */
	private OrderInfo orderInfo;

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public String getBook_res_hours() {
		return book_res_hours;
	}

	public void setBook_res_hours(String book_res_hours) {
		this.book_res_hours = book_res_hours;
	}

	public String getBook_res_desc() {
		return book_res_desc;
	}

	public void setBook_res_desc(String book_res_desc) {
		this.book_res_desc = book_res_desc;
	}

	public String getBook_info_contact() {
		return book_info_contact;
	}

	public void setBook_info_contact(String book_info_contact) {
		this.book_info_contact = book_info_contact;
	}

	public String getBook_info_phone() {
		return book_info_phone;
	}

	public void setBook_info_phone(String book_info_phone) {
		this.book_info_phone = book_info_phone;
	}

	public String getBook_info_num() {
		return book_info_num;
	}

	public void setBook_info_num(String book_info_num) {
		this.book_info_num = book_info_num;
	}

	public String getBook_info_remark() {
		return book_info_remark;
	}

	public void setBook_info_remark(String book_info_remark) {
		this.book_info_remark = book_info_remark;
	}

	public String getBook_info_pic_url() {
		return book_info_pic_url;
	}

	public void setBook_info_pic_url(String book_info_pic_url) {
		this.book_info_pic_url = book_info_pic_url;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

}
