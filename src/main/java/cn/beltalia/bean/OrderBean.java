/*
 * One ordered dish line holding identity, quantity, price, time, names and cooking choices, plus
 * an optional link to its order's table info. Most fields are strings passed through unchanged.
 * When Gson is configured to skip fields without @Expose, only the seven annotated fields are
 * written or read. In that case the dish name, username, review, attribute description, _id and
 * table info stay local to this object.
 */
package cn.beltalia.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 在线订单，点击菜式时，同时添加到数据库，有一个唯一标识ordersId，
 * 创建时间，数量，单价，以及对应菜品
 */
public class OrderBean {
	@Expose
	private String ordersId;
	private OrderInfo orderTableInfo;
	/**
	 * Plain int, so it reads 0 until set_id is called; neither constructor sets it.
	 */
	private int _id;
	@Expose
	private String qty;
	@Expose
	private String amount;
	@Expose
	private String dishesId;
	@Expose
	private String create_time;
	private String dishes_name;
	
	private String username;
	private String review;
	@Expose
	private List<cookTypeBean> cookBeans;// 菜做法列表
	@Expose
	private List<cookAttrOptionBean> cookAttrOptionBeans;// 菜属性的列表
	/**
	 * Text form of the chosen attributes, separate from cookAttrOptionBeans. Nothing here derives
	 * one from the other, so both must be set for them to agree.
	 */
	private String cookAttrDesc;// 属性

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<cookTypeBean> getCookBeans() {
		return cookBeans;
	}

	public void setCookBeans(List<cookTypeBean> cookBeans) {
		this.cookBeans = cookBeans;
	}

	public List<cookAttrOptionBean> getCookAttrOptionBeans() {
		return cookAttrOptionBeans;
	}

	public void setCookAttrOptionBeans(
			List<cookAttrOptionBean> cookAttrOptionBeans) {
		this.cookAttrOptionBeans = cookAttrOptionBeans;
	}

	public OrderInfo getOrderTableInfo() {
		return orderTableInfo;
	}

	public void setOrderTableInfo(OrderInfo orderTableInfo) {
		this.orderTableInfo = orderTableInfo;
	}

	public String getDishes_name() {
		return dishes_name;
	}

	public void setDishes_name(String dishes_name) {
		this.dishes_name = dishes_name;
	}

	public String getCookAttrDesc() {
		return cookAttrDesc;
	}

	public void setCookAttrDesc(String cookAttrDesc) {
		this.cookAttrDesc = cookAttrDesc;
	}

	/**
	 * Parameter order differs from field order (dishesId, amount, qty come before ordersId), and
	 * all are strings, so swapped arguments still compile. orderTableInfo, cookAttrOptionBeans and
	 * _id are left unset.
	 */
	public OrderBean(String dishesId, String amount, String qty,
			String ordersId, String create_time, String dishes_name,
			String username, String review, List<cookTypeBean> cookTypeBeans,
			String cookAttrDesc) {
		super();
		this.dishesId = dishesId;
		this.amount = amount;
		this.qty = qty;
		this.ordersId = ordersId;
		this.create_time = create_time;
		this.dishes_name = dishes_name;
		this.username = username;
		this.review = review;
		this.cookBeans = cookTypeBeans;
		this.cookAttrDesc = cookAttrDesc;
	}

	/**
	 * Leaves every field null or 0, for filling through setters.
	 */
	public OrderBean() {
		super();
	}

	public String getDishesId() {
		return dishesId;
	}

	public void setDishesId(String dishesId) {
		this.dishesId = dishesId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getOrdersId() {
		return ordersId;
	}

	public void setOrdersId(String ordersId) {
		this.ordersId = ordersId;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	@Override
	public String toString() {
		// Prints only ordersId, create_time and dishesId.
		return "OrderBean [ordersId=" + ordersId + ", create_time="

		+ create_time + ", dishesId" + dishesId + "]";
	}
	// 对应菜式：dishesId，创建时间：create_time,数量：qty ，单价：amount,订单唯一标识：ordersId
}
