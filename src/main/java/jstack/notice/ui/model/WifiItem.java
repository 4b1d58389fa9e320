/*
 * Plain mutable holder for one network's id, name, BSSID, signal level, password and list index.
 * Level and index are kept as strings, unlike XmlItem's integer level, and the setters check
 * nothing.
 */
package jstack.notice.ui.model;

public class WifiItem {
	private int mId;
	private String mName;
	private String mBssid;
	private String mLevel;
	private String mPassword;
	private String mIndex;
	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
	public void setIndex(String index) {
		mIndex = index;
	}

	public String getIndex() {
		return mIndex;
	}
	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setBssid(String bssid) {
		mBssid = bssid;
	}

	public String getBssid() {
		return mBssid;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}

	public String getPassword() {
		return mPassword;
	}
	public void setLevel(String level) {
		mLevel = level;
	}

	public String getLevel() {
		return mLevel;
	}
}
