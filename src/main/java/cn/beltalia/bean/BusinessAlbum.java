/*
 * Serializable picture-group record with an id, picture URL and title, all strings set through
 * accessors.
 */
package cn.beltalia.bean;

import java.io.Serializable;

public class BusinessAlbum implements Serializable {
	private static final long serialVersionUID = 4408466978265046609L;
	private String group_id;
	private String group_picURL;
	private String group_title;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_picURL() {
		return group_picURL;
	}

	public void setGroup_picURL(String group_picURL) {
		this.group_picURL = group_picURL;
	}

	public String getGroup_title() {
		return group_title;
	}

	public void setGroup_title(String group_title) {
		this.group_title = group_title;
	}

	@Override
	public String toString() {
		// Prints all three fields in a fixed bracketed form, and unset fields appear as the text
		// null, e.g. BusinessAlbum [group_id=7, group_picURL=null, group_title=null].
		return "BusinessAlbum [group_id=" + group_id + ", group_picURL="
				+ group_picURL + ", group_title=" + group_title + "]";
	}

}
