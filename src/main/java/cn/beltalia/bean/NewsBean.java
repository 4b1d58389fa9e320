/*
 * Describes one news item in a list: id, type, title, shop, update time, picture and text, each a
 * String with a getter and setter. The type is kept as text, so code branches on it with equals,
 * and nothing here checks or converts any value.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 资讯bean
 * */
public class NewsBean implements Serializable {
	private static final long serialVersionUID = 4455681120683788906L;
	private String id;//资讯id
	private String type;//资讯类型
	private String title;//标题
	private String res_name;//店铺名字
	private String update_time;//更新时间
	private String picURL;//资讯图片的url
	private String description;//内容
	/**
	 * Only the last list entry carries the total; for a page of 10 items, read it from index 9.
	 */
	private String news_total;//资讯总数，只在列表最后一条

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNews_total() {
		return news_total;
	}

	public void setNews_total(String news_total) {
		this.news_total = news_total;
	}
}
