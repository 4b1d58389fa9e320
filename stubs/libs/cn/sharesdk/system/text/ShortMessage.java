/*
 * Stand-in for cn.sharesdk.system.text.ShortMessage (ShareSDK platform, not served by any registry): the share target
 * "短信"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";

	@Override
	public String getName() {
		return NAME;
	}
}
