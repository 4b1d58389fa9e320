/*
 * Holds one shop tag as an id and a keyword string, with plain getters and setters.
 */
package cn.beltalia.bean;

/**
 * 商家标签bean
 * */
public class ResTagBean {
	private String id;//标签id
	private String keyword;//标签名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
