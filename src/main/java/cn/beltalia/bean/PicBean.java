/*
 * Wraps a single picture URL string with one getter and setter.
 */
package cn.beltalia.bean;

/**
 * 菜品图片bean
 * */
public class PicBean {
	private String picURL;//图片url

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}
}
