/*
 * Carries the fields of one cancelled table booking as strings. They are filled and read through
 * getters and setters, with no conversion or checks.
 */
package cn.beltalia.bean;

/**
 * 已取消订座的详情bean
 * */
public class CancelOrder {
	private String seats;//桌位
	/**
	 * Kept as text; "1" means there is one, and any other value means there is not.
	 */
	private String toilet;//是否有套间，1有
	/**
	 * Stored as text; callers must convert it if they need a number.
	 */
	private String lowcost;//最低消费
	private String order_time;//预订日期
	private String receive_time;//到店时间
	private String customerName;//联系人
	private String mobile;//联系电话
	private String numbers;//人数
	private String remark;//备注
	private String picURL;//桌位图片的url

	public String getSeats() {
		return seats;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

	public String getToilet() {
		return toilet;
	}

	public void setToilet(String toilet) {
		this.toilet = toilet;
	}

	public String getLowcost() {
		return lowcost;
	}

	public void setLowcost(String lowcost) {
		this.lowcost = lowcost;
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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}
}
