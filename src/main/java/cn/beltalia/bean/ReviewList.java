/*
 * Holds one ordered-dishes record for a review: order id, status, restaurant, table, desk, order
 * time and a reorder field, all kept as strings, plus the list of dish entries in the order.
 */
package cn.beltalia.bean;

import java.util.List;

/**
 * 已点菜品bean
 * */
public class ReviewList {

	private String order_id;
	private String status;
	private String res_name;
	private String table_name;
	private String order_time;
	private String desk;
	private String order_again;
	public String getOrder_again() {
		return order_again;
	}
	public void setOrder_again(String order_again) {
		this.order_again = order_again;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRes_name() {
		return res_name;
	}
	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}
	public String getTable_name() {
		return table_name;
	}
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public String getDesk() {
		return desk;
	}
	public void setDesk(String desk) {
		this.desk = desk;
	}
	/**
	 * Declared after the scalar accessors but belongs to the same record; the setter keeps the
	 * caller's list reference, so later edits to that list show through getDetails, and an unset
	 * list stays null.
	 */
	private List<DishReviewBean> details;

	public List<DishReviewBean> getDetails() {
		return details;
	}
	public void setDetails(List<DishReviewBean> details) {
		this.details = details;
	}
}
