/*
 * Serializable picture entry with a title, URL and description, each a plain string set and read
 * through accessors.
 */
package cn.beltalia.bean;

import java.io.Serializable;

public class News2PicBean implements Serializable {
	private static final long serialVersionUID = -5233423494653793098L;
	/**
	 * The accessors follow this field name as it stands: getPc_title and setPc_title.
	 */
	private String pc_title;
	private String pic_url;
	private String pic_desc;

	public String getPic_desc() {
		return pic_desc;
	}

	public void setPic_desc(String pic_desc) {
		this.pic_desc = pic_desc;
	}

	public String getPc_title() {
		return pc_title;
	}

	public void setPc_title(String pc_title) {
		this.pc_title = pc_title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}
