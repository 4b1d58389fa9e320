/*
 * Stand-in for cn.sharesdk.facebook.Facebook (ShareSDK platform, not served by any registry): the share target
 * "Facebook"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

	public static final String NAME = "Facebook";

	@Override
	public String getName() {
		return NAME;
	}
}
