/*
 * Stand-in for cn.sharesdk.tencent.qzone.QZone (ShareSDK platform, not served by any registry): the share target
 * "QQ空间"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	@Override
	public String getName() {
		return NAME;
	}
}
