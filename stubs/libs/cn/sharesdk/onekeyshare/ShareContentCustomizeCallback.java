/*
 * Stand-in for cn.sharesdk.onekeyshare.ShareContentCustomizeCallback (ShareSDK OnekeyShare, not
 * served by any registry): lets the caller edit the content for the chosen platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
