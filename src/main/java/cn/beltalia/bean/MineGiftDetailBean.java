/*
 * Holds the detail view of one held gift voucher: the shop's contact details and location, the
 * gift picture and usage rules, and three status flags, all as plain Strings behind getters and
 * setters. Nothing is derived or checked here.
 */
package cn.beltalia.bean;

/**
 * 我的礼品券详情bean
 * */
public class MineGiftDetailBean {
	private String memberName;//店铺名字
	private String tel;//店铺电话
	private String address;//店铺地址
	/**
	 * locationX is longitude and locationY latitude, so pass them in the order the receiving map
	 * call expects, and parse both to numbers first.
	 */
	private String locationX;//经度
	private String locationY;//纬度
	private String logoURL;//礼品图片的url
	private String description;//使用说明
	/**
	 * This flag is named is_book here but need_book in GiftBean, so code moving values between the
	 * two maps them by hand.
	 */
	private String is_book;//是否需要预订，1需要
	private String is_finish;//是否已使用，1已使用
	private String is_over;//是否过期，1过期

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocationX() {
		return locationX;
	}

	public void setLocationX(String locationX) {
		this.locationX = locationX;
	}

	public String getLocationY() {
		return locationY;
	}

	public void setLocationY(String locationY) {
		this.locationY = locationY;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIs_book() {
		return is_book;
	}

	public void setIs_book(String is_book) {
		this.is_book = is_book;
	}

	public String getIs_finish() {
		return is_finish;
	}

	public void setIs_finish(String is_finish) {
		this.is_finish = is_finish;
	}

	public String getIs_over() {
		return is_over;
	}

	public void setIs_over(String is_over) {
		this.is_over = is_over;
	}
}
