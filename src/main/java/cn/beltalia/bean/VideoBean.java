/*
 * Holds one video news item as four strings: id, title, picture URL and update time. Nothing is
 * parsed or checked, so update_time keeps whatever format it arrived in.
 */
package cn.beltalia.bean;

/**
 * 视频资讯bean
 * */
public class VideoBean {
	private String id;//资讯id
	private String title;//标题
	private String picURL;//图片的url
	private String update_time;//更新时间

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

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
