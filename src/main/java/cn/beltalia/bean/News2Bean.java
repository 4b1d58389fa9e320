/*
 * Serializable container for one news entry: a share flag string plus lists of pictures, detail
 * entries and related NewsBean items, each stored and returned by reference.
 */
package cn.beltalia.bean;

import java.io.Serializable;
import java.util.List;

public class News2Bean implements Serializable{
	private static final long serialVersionUID = -5233423494653793098L;
	/**
	 * A string, not a boolean, so any check on it must compare text and handle null when unset.
	 */
	private String canShare;
	private List<News2PicBean> new_pic;
	private List<News2DetailBean> new_detail;
	private List<NewsBean> youhuiList;
	
	public List<NewsBean> getYouhuiList() {
		return youhuiList;
	}
	public void setYouhuiList(List<NewsBean> youhuiList) {
		this.youhuiList = youhuiList;
	}
	public String getCanShare() {
		return canShare;
	}
	public void setCanShare(String canShare) {
		this.canShare = canShare;
	}
	public List<News2PicBean> getNew_pic() {
		return new_pic;
	}
	public void setNew_pic(List<News2PicBean> new_pic) {
		this.new_pic = new_pic;
	}
	public List<News2DetailBean> getNew_detail() {
		return new_detail;
	}
	public void setNew_detail(List<News2DetailBean> new_detail) {
		this.new_detail = new_detail;
	}
	
	
}
