/*
 * Stand-in for cn.sharesdk.system.email.Email (ShareSDK platform, not served by any registry): the share target
 * "邮件"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

	public static final String NAME = "Email";

	@Override
	public String getName() {
		return NAME;
	}
}
