/*
 * Stand-in for cn.sharesdk.wechat.favorite.WechatFavorite (ShareSDK platform, not served by any registry): the share target
 * "微信收藏"; the stand-in shares to it through Android's ACTION_SEND.
 */
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {

	public static final String NAME = "WechatFavorite";

	@Override
	public String getName() {
		return NAME;
	}
}
