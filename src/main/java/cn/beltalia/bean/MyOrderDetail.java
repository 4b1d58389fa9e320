/*
 * Holds the detail of one seat booking: its id, status, remarks, dish count and total, plus the
 * arranged table as a nested BookingSeatsItem. It is Serializable, so when that nested item is
 * non-null it must also be Serializable, or writing the booking fails.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 订座详情bean
 * */
public class MyOrderDetail implements Serializable {
	private static final long serialVersionUID = 2728089363819233541L;
	private String orderId;//订单id
	private String status;//订单状态
	private String remark;//订座备注
	private String remark2;//要求的餐位类型
	private String dishQty;//菜品数量
	private String ammt;//菜品总价
	/**
	 * Check this for null before reading any table detail from it.
	 */
	private BookingSeatsItem orderDetail;//安排的桌位，未确认时为空

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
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

	public BookingSeatsItem getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(BookingSeatsItem orderDetail) {
		this.orderDetail = orderDetail;
	}
}
