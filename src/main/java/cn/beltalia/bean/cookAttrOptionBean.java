/*
 * Holds one option of a dish attribute. Only attr_id carries @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation writes the id and drops attr_name.
 */
package cn.beltalia.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 菜属性选项bean
 * */
public class cookAttrOptionBean implements Serializable {
	private static final long serialVersionUID = -349306359010413230L;
	@Expose
	private String attr_id;//选项id
	private String attr_name;//选项名称

	public String getAttr_id() {
		return attr_id;
	}

	public void setAttr_id(String attr_id) {
		this.attr_id = attr_id;
	}

	public String getAttr_name() {
		return attr_name;
	}

	public void setAttr_name(String attr_name) {
		this.attr_name = attr_name;
	}
}
