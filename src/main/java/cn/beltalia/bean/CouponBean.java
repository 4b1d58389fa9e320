/*
 * Describes one coupon for both the list and detail screens. All values, including numbers,
 * coordinates and flags, are kept as strings and returned unchanged.
 */
package cn.beltalia.bean;

/**
 * 代金券bean，列表和详情共用
 * */
public class CouponBean {
	private String id;//代金券id
	private String res_id;//店铺id
	private String res_name;//店铺名字
	private String res_logo;//店铺logo
	private String address;//店铺地址
	private String tel;//店铺电话
	/**
	 * Stored as a string; callers must parse it before using it as a coordinate.
	 */
	private String locationX;//经度
	private String locationY;//纬度
	private String qty;//张数，每张10元
	private String expDate;//有效期至
	/**
	 * "1" marks an expired coupon; the bean does not work this out from expDate.
	 */
	private String isOverdure;//是否过期，1过期
	private String description;//使用说明
	private String total;//代金券总数，只在列表最后一条

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getRes_logo() {
		return res_logo;
	}

	public void setRes_logo(String res_logo) {
		this.res_logo = res_logo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getIsOverdure() {
		return isOverdure;
	}

	public void setIsOverdure(String isOverdure) {
		this.isOverdure = isOverdure;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
