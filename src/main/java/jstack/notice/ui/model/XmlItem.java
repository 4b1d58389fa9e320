/*
 * Mutable holder for one parsed network entry with an id, title, mcad, key, member id and integer
 * level. WifiConnectAdapter shows the title and renders the level as a percentage. Setters store
 * values as given, with no checks.
 */
package jstack.notice.ui.model;

public class XmlItem {
	private int mId;
	private String mTitle;
	private String mMcad;
	private String mKey;
	private String mMemberId;
	private int mLevel;
	public void setId(int id) {
		mId = id;
	}
	public int getId() {
		return mId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setMcad(String mcad) {
		mMcad = mcad;
	}

	public String getMcad() {
		return mMcad;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}
	public void setMemberId(String memberId) {
		mMemberId = memberId;
	}

	public String getMemberId() {
		return mMemberId;
	}
	public void setLevel(int level) {
		mLevel = level; 
	}
	
	public int getLevel() {
		return mLevel;
	}
	
}
