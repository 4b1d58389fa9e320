/*
 * Carries version information as three plain strings: the version number, the Android package size
 * and an HTML description of new features, each read and written through getters and setters.
 */
package cn.beltalia.bean;

/**
 * 版本信息bean
 * */
public class VersionBean {
	private String version;//版本号，x.y.z
	private String androidSize;//安装包大小
	private String description;//新功能说明html

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAndroidSize() {
		return androidSize;
	}

	public void setAndroidSize(String androidSize) {
		this.androidSize = androidSize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
