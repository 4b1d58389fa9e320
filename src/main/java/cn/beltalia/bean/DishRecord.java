/*
 * Summarises one dish order: the shop, when it was booked and for when, and how many dishes at
 * what total, all kept as strings for display.
 */
package cn.beltalia.bean;

/**
 * 点菜记录bean
 * */
public class DishRecord {
	private String orderId;//订单id
	private String res_id;//店铺id
	private String memberName;//店铺名字
	private String order_time;//预订日期
	private String receive_time;//到店时间
	private String dishQty;//菜品数量
	/**
	 * Held as a string, so any arithmetic on the total needs parsing first.
	 */
	private String ammt;//菜品总价

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRes_id() {
		return res_id;
	}

	public void setRes_id(String res_id) {
		this.res_id = res_id;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
	}

	public String getDishQty() {
		return dishQty;
	}

	public void setDishQty(String dishQty) {
		this.dishQty = dishQty;
	}

	public String getAmmt() {
		return ammt;
	}

	public void setAmmt(String ammt) {
		this.ammt = ammt;
	}
}
