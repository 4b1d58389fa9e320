/*
 * Describes one seat booking as shown in the user's order list: booking date, arrival time, shop,
 * table, status, creation time and the dishes ordered, all as Strings. It is Serializable with a
 * fixed serialVersionUID and offers an empty constructor plus one that fills nine of the eleven
 * fields at once.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 订座信息bean
 * */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = -5813210547286361612L;
	private String orderId;//订单id
	private String status;//订单状态
	private String book_date;//预订日期
	private String receive_time;//到店时间
	private String res_id;//店铺id
	private String res_name;//店铺名字
	private String res_tel;//店铺电话
	private String tableName;//桌号
	private String create_time;//创建时间
	/**
	 * qty and amt are text; parse them before summing across orders.
	 */
	private String qty;//已点菜品数量
	private String amt;//已点菜品总价

	/**
	 * Leaves every field null until the setters run.
	 */
	public OrderInfo() {
	}

	/**
	 * The parameter order differs from the field order: book_date comes first and orderId third,
	 * so match call arguments to these names, not to the field list. qty and amt are not taken
	 * here and stay null until setQty and setAmt run.
	 */
	public OrderInfo(String book_date, String receive_time, String orderId,
			String res_name, String tableName, String res_tel, String status,
			String create_time, String res_id) {
		this.book_date = book_date;
		this.receive_time = receive_time;
		this.orderId = orderId;
		this.res_name = res_name;
		this.tableName = tableName;
		this.res_tel = res_tel;
		this.status = status;
		this.create_time = create_time;
		this.res_id = res_id;
	}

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

	public String getBook_date() {
		return book_date;
	}

	public void setBook_date(String book_date) {
		this.book_date = book_date;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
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

	public String getRes_tel() {
		return res_tel;
	}

	public void setRes_tel(String res_tel) {
		this.res_tel = res_tel;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}
}
