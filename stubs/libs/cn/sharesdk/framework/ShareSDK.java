/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK, not served by any registry). The
 * stand-in shares through Android's ACTION_SEND, which needs no app key or platform setup.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Empty here, unlike the real ShareSDK.initSDK, which sets up the SDK before any sharing.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
