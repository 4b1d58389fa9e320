/*
 * Holds one entry of the user's membership card list, adding a card id and a list total to the
 * fields it inherits from VipCard.
 */
package cn.beltalia.bean;

/**
 * 我的会员卡列表bean
 * */
public class UserVipCard extends VipCard {
	private String card_id;//会员卡id
	private String total;//会员卡总数，只在列表最后一条

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
