/*
 * Groups topic entries under one creation time: a time string plus the SubjectBean list for that
 * group.
 */
package cn.beltalia.bean;

import java.util.List;

/**
 * 专题列表中的一组
 * */
public class SubjectOneBean {
	private String create_time;//创建时间
	private List<SubjectBean> children;//这一组的专题

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public List<SubjectBean> getChildren() {
		return children;
	}

	/**
	 * The list is stored as passed, not copied.
	 */
	public void setChildren(List<SubjectBean> children) {
		this.children = children;
	}
}
