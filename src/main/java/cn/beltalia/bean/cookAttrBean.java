/*
 * Models one dish attribute as a name plus its list of option beans. Both this class and
 * cookAttrOptionBean are Serializable, so an attribute and its options can be serialized together
 * when the list implementation is too.
 */
package cn.beltalia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 菜属性bean
 * */
public class cookAttrBean implements Serializable {
	private static final long serialVersionUID = -2699001034479995897L;
	private String attr_name;//属性名称
	private List<cookAttrOptionBean> attr_options;//属性的选项

	public String getAttr_name() {
		return attr_name;
	}

	public void setAttr_name(String attr_name) {
		this.attr_name = attr_name;
	}

	public List<cookAttrOptionBean> getAttr_options() {
		return attr_options;
	}

	public void setAttr_options(List<cookAttrOptionBean> attr_options) {
		this.attr_options = attr_options;
	}
}
