/*
 * Holds the body of one news article together with its title, shop name and update time, as
 * Strings with plain accessors, Serializable with a fixed serialVersionUID.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 资讯详情的正文
 * */
public class News2DetailBean implements Serializable {
	private static final long serialVersionUID = -9098280731800860714L;
	private String title;//标题
	private String res_name;//店铺名字
	private String update_time;//更新时间
	/**
	 * This is raw HTML, so it is rendered as markup rather than shown as plain text.
	 */
	private String description;//正文html

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRes_name() {
		return res_name;
	}

	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
