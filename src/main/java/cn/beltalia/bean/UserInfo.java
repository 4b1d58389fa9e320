/*
 * Holds the signed-in user's profile and login token as plain fields with getters and setters;
 * nothing here stores, checks or clears them.
 */
package cn.beltalia.bean;

/**
 * 用户信息bean
 * */
public class UserInfo {
	private String id;//用户id
	private String access_token;//登录令牌
	private String avatar;//头像的相对路径
	private String nickname;//昵称
	private String family_name;//姓
	private String name;//名
	/**
	 * Sex is text, and only "1" is given a meaning, so any other value, including null, is not
	 * that case.
	 */
	private String sex;//性别，1女
	/**
	 * Only 0 is an ordinary user; any other int, such as 2, counts as an expert, and an unset
	 * field reads as 0.
	 */
	private int tandian_role;//探店角色，0普通用户，其他为达人

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFamily_name() {
		return family_name;
	}

	public void setFamily_name(String family_name) {
		this.family_name = family_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getTandian_role() {
		return tandian_role;
	}

	public void setTandian_role(int tandian_role) {
		this.tandian_role = tandian_role;
	}
}
