/*
 * Serializable so it can travel in an Intent or Bundle. Each region points to its parent through
 * parent_id, which links the levels into a tree.
 */
package cn.beltalia.bean;

import java.io.Serializable;

/**
 * 地区bean，省、市、区、镇街四级
 * */
public class CityBean implements Serializable {
	/**
	 * A fixed value, so serialized instances stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = -1161075220572238304L;
	private String region_id;//地区id
	private String region_name;//地区名
	private String level;//级别，1省 2市 3区 4镇街
	private String parent_id;//上一级地区的id

	/**
	 * The no-argument constructor lets the bean be created empty and then filled through setters.
	 */
	public CityBean() {
	}

	public CityBean(String region_id, String region_name, String level,
			String parent_id) {
		this.region_id = region_id;
		this.region_name = region_name;
		this.level = level;
		this.parent_id = parent_id;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
}
