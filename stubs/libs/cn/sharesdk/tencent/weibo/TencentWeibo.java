/*
 * Stand-in for cn.sharesdk.tencent.weibo.TencentWeibo (ShareSDK platform, not served by any registry): the share target
 * "腾讯微博"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	@Override
	public String getName() {
		return NAME;
	}
}
