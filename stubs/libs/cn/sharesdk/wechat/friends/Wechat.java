/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat (ShareSDK platform, not served by any registry): the share target
 * "微信好友"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}
}
