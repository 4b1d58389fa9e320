/*
 * Carries one ordered dish together with the diner's vote on it, as a plain mutable holder with
 * one getter and setter per field and no logic between them. Every value, including the numeric
 * ones, is kept as a String, so callers parse quantity, price and amount before any arithmetic.
 */
package cn.beltalia.bean;

/**
 * 已点菜品的评价bean
 * */
public class DishReviewBean {
	private String dish_id;//菜品id
	private String dish_name;//菜名
	private String qty;//数量
	private String price;//单价
	private String weight;//规格
	private String amt;//金额
	private String cookStyleNattr;//做法和属性
	private String pic_url;//菜品图片的url
	/**
	 * Compare this with equals against the text "1" or "2"; any other text, including null, is
	 * neither vote.
	 */
	private String goal;//评价，1赞 2踩

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getCookStyleNattr() {
		return cookStyleNattr;
	}

	public void setCookStyleNattr(String cookStyleNattr) {
		this.cookStyleNattr = cookStyleNattr;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}
}
