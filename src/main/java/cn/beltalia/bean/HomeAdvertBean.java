/*
 * Describes one home-page advert as four strings: the picture to show, and a jump type plus target
 * id that together decide where a tap leads.
 */
package cn.beltalia.bean;

/**
 * 首页广告bean
 * */
public class HomeAdvertBean {
	private String id;//广告id
	private String pic_url;//广告图片的url
	/**
	 * Compare as text; the listed codes skip 5, so an unlisted value matches none of them.
	 */
	private String jump_type;//点击跳转类型，1、2资讯 3、4抢礼品 6菜品
	private String jump_newid;//跳转目标的id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getJump_type() {
		return jump_type;
	}

	public void setJump_type(String jump_type) {
		this.jump_type = jump_type;
	}

	public String getJump_newid() {
		return jump_newid;
	}

	public void setJump_newid(String jump_newid) {
		this.jump_newid = jump_newid;
	}
}
