/*
 * Stand-in for cn.sharesdk.twitter.Twitter (ShareSDK platform, not served by any registry): the share target
 * "Twitter"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

	public static final String NAME = "Twitter";

	@Override
	public String getName() {
		return NAME;
	}
}
