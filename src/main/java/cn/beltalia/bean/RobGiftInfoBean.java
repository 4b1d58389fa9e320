/*
 * Holds one entry in the gift-giveaway list: id, title, picture, publish time and a stock flag,
 * all Strings, Serializable with a fixed serialVersionUID.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 抢礼品列表bean
 * */
public class RobGiftInfoBean implements Serializable {
	private static final long serialVersionUID = -6150324033760479735L;
	private String id;//礼品id
	private String title;//标题
	private String logoURL;//礼品图片的url
	private String create_time;//发布时间
	/**
	 * Only "0" means none left; compare with equals, since null or any other text is not "0".
	 */
	private String has;//是否还有，0没有

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getHas() {
		return has;
	}

	public void setHas(String has) {
		this.has = has;
	}
}
