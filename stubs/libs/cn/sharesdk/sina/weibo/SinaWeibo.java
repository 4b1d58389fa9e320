/*
 * Stand-in for cn.sharesdk.sina.weibo.SinaWeibo (ShareSDK platform, not served by any registry): the share target
 * "新浪微博"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}
}
