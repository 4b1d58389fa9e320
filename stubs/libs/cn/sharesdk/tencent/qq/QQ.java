/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ (ShareSDK platform, not served by any registry): the share target
 * "QQ"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	@Override
	public String getName() {
		return NAME;
	}
}
