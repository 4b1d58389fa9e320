/*
 * Describes one membership card: its name, service, score limit, description, flags, card id and
 * two timestamps, each a String behind plain accessors. It is Serializable with a fixed
 * serialVersionUID, so removing or retyping fields can make instances serialized earlier
 * unreadable.
 */
package cn.beltalia.bean;

import java.io.Serializable;

public class RestaurantVipCardBean implements Serializable {
	private static final long serialVersionUID = -3224538747743267056L;
	private String cardName;
	private String cardService;
	/**
	 * A string. As text, "100" compares lower than "90", so parse before checking it against a
	 * score.
	 */
	private String scoreLimit;
	private String description;
	/**
	 * Both times are plain strings. No format is enforced here, so parse them before ordering or
	 * doing date arithmetic.
	 */
	private String create_time;
	/**
	 * Flags stored as strings. Compare them with equals, not ==.
	 */
	private String isScore;
	/**
	 * isAuto follows the same string-flag rule as isScore.
	 */
	private String isAuto;
	/**
	 * card_id is a String, so ids such as "07" and "7" differ under equals.
	 */
	private String card_id;
	/**
	 * get_time is kept apart from create_time, and neither is parsed or checked here.
	 */
	private String get_time;
	
	public String getGet_time() {
		return get_time;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getIsScore() {
		return isScore;
	}

	public void setIsScore(String isScore) {
		this.isScore = isScore;
	}

	public String getIsAuto() {
		return isAuto;
	}

	public void setIsAuto(String isAuto) {
		this.isAuto = isAuto;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardService() {
		return cardService;
	}

	public void setCardService(String cardService) {
		this.cardService = cardService;
	}

	public String getScoreLimit() {
		return scoreLimit;
	}

	public void setScoreLimit(String scoreLimit) {
		this.scoreLimit = scoreLimit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
