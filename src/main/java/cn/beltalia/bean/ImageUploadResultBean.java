/*
 * Holds one uploaded image's relative path, its order number and its caption; it is Serializable
 * with a fixed serialVersionUID, so stored instances stay readable.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 上传图片的结果，发探店时转成json提交
 * */
public class ImageUploadResultBean implements Serializable {
	private static final long serialVersionUID = 6939443304625765055L;
	private String url;//图片的相对路径
	/**
	 * seq is a primitive int, so an unset sequence reads as 0 rather than null.
	 */
	private int seq;//图片序号
	private String content;//图片说明

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
