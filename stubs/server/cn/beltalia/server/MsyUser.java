package cn.beltalia.server;

import java.util.Collections;

/**
 * Stands in for the app's backend, which can't be had: controller MsyUser (login with a token,
 * profile, avatar upload).
 */
public class MsyUser {

	/** "310" no such account, "301" wrong password, else [UserInfo] with a new access_token. */
	public Object login(Call c) {
		Row u = c.store.userByPhone(c.p("phone"));
		if (u == null) {
			return "310";
		}
		if (!u.s("password").equals(c.p("password"))) {
			return "301";
		}
		c.store.issueToken(u);
		return Collections.singletonList(Store.userInfo(u));
	}

	public Object updateUserInfo(Call c) {
		Row u = c.store.tokenUser(c.p("uid"), c.p("user_token"));
		if (u == null) {
			return 40000;
		}
		if (c.p("nickname").length() > 16) {
			return 4601;
		}
		for (String k : new String[] { "family_name", "name", "nickname" }) {
			u.put(k, c.p(k));
		}
		u.put("sex", "1".equals(c.p("sex")) ? "1" : "0");
		return 4600;
	}

	/** Stores the picture and answers {"url": relative path}. */
	public Object avatarUpload(Call c) {
		Row u = c.store.tokenUser(c.p("uid"), c.p("user_token"));
		if (u == null) {
			return 40000;
		}
		Call.Upload file = c.files.get("avatar");
		if (file == null || file.data.length == 0) {
			return 4601;
		}
		String path = c.store.saveUpload("avatar", file);
		u.put("avatar", path);
		return Row.of("url", path);
	}
}
