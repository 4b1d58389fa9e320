/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments (ShareSDK platform, not served by any registry): the share target
 * "微信朋友圈"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
