/*
 * Holds the detail page of one gift giveaway: the shop, two HTML texts, a picture, the date range,
 * the stock counts and two status flags, all as Strings with plain accessors and no checks between
 * them.
 */
package cn.beltalia.bean;

/**
 * 抢礼品详情bean
 * */
public class RobGiftDetailBean {
	private String res_name;//店铺名字
	/**
	 * content and description are HTML, so they are rendered as markup.
	 */
	private String content;//礼品介绍html
	private String description;//领取规则html
	private String logoURL;//礼品图片的url
	/**
	 * Being text, showdays is compared with "0" using equals or parsed first.
	 */
	private String showdays;//分几天赠送，0不分
	private String bdate;//开始日期
	private String edate;//结束日期
	/**
	 * The three counts are text, and nothing here keeps qty_left at or below qty; parse each one
	 * before comparing, since "9" sorts after "10" as text.
	 */
	private String qty;//总量
	private String qty_today;//今天数量
	private String qty_left;//剩余数量
	/**
	 * Both flags are strings, so test them with equals.
	 */
	private String is_rec;//是否已领取，1已领取
	private String is_over;//是否已结束

	public String getRes_name() {
		return res_name;
	}

	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getShowdays() {
		return showdays;
	}

	public void setShowdays(String showdays) {
		this.showdays = showdays;
	}

	public String getBdate() {
		return bdate;
	}

	public void setBdate(String bdate) {
		this.bdate = bdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getQty_today() {
		return qty_today;
	}

	public void setQty_today(String qty_today) {
		this.qty_today = qty_today;
	}

	public String getQty_left() {
		return qty_left;
	}

	public void setQty_left(String qty_left) {
		this.qty_left = qty_left;
	}

	public String getIs_rec() {
		return is_rec;
	}

	public void setIs_rec(String is_rec) {
		this.is_rec = is_rec;
	}

	public String getIs_over() {
		return is_over;
	}

	public void setIs_over(String is_over) {
		this.is_over = is_over;
	}
}
