/*
 * Serializable member-card record mixing card definition fields (name, service, picture,
 * description, score and deposit flags) with per-user values (balance, score, user card id) and
 * the issuing restaurant's name and logo.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 会员卡bean
 * */
public class VipCard implements Serializable{

	private String autoGetCardId;
	private String cardName;
	private String cardService;
	private String card_pic;
	private String description;
	private String isScore;
	private String res_name;
	/**
	 * The balance is held as text, so callers must parse it before doing arithmetic, and it is
	 * null until set.
	 */
	private String balance;
	private String res_logo;
	private String isDeposit;
	private String user_card_id;//用户会员卡id
	public String getIsScore() {
		return isScore;
	}
	public void setIsScore(String isScore) {
		this.isScore = isScore;
	}
	public String getIsDeposit() {
		return isDeposit;
	}
	public void setIsDeposit(String isDeposit) {
		this.isDeposit = isDeposit;
	}
	public String getRes_name() {
		return res_name;
	}
	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getRes_logo() {
		return res_logo;
	}
	public void setRes_logo(String res_logo) {
		this.res_logo = res_logo;
	}
	/**
	 * Reads the score field, which is declared just below the accessors rather than with the other
	 * fields.
	 */
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	/**
	 * Kept as a string like balance; isScore is a separate field that the class never checks
	 * before score is read or written.
	 */
	private String score;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAutoGetCardId() {
		return autoGetCardId;
	}
	public void setAutoGetCardId(String autoGetCardId) {
		this.autoGetCardId = autoGetCardId;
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
	public String getCard_pic() {
		return card_pic;
	}
	public void setCard_pic(String card_pic) {
		this.card_pic = card_pic;
	}
	public String getUser_card_id() {
		return user_card_id;
	}
	public void setUser_card_id(String user_card_id) {
		this.user_card_id = user_card_id;
	}
}
