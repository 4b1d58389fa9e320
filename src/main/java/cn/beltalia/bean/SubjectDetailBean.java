/*
 * Holds one topic's detail: its title, creation time and an HTML body, as Strings with plain
 * accessors.
 */
package cn.beltalia.bean;

/**
 * 专题详情bean
 * */
public class SubjectDetailBean {
	private String title;//标题
	private String create_time;//创建时间
	/**
	 * Raw HTML, so render it as markup rather than plain text.
	 */
	private String description;//正文html

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
