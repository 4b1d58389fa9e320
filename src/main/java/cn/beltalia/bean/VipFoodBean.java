/*
 * Describes one dish on a member bill: its name, an integer quantity and an integer unit price. No
 * line total is stored here.
 */
package cn.beltalia.bean;

/**
 * 会员账单中的菜品
 * */
public class VipFoodBean {
	private String name;//菜名
	private int qty;//数量
	private int dish_price;//单价

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public int getDish_price() {
		return dish_price;
	}

	public void setDish_price(int dish_price) {
		this.dish_price = dish_price;
	}
}
