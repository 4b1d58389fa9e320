/*
 * Stand-in for cn.jpush.android.api.JPushInterface (JPush client SDK, not served by any registry;
 * io.github.jpush:jiguang-sdk is the server-side REST SDK). No push service is reachable, so no
 * message arrives by itself; a push is delivered by broadcasting one of the ACTION_* intents with
 * the EXTRA_* values to the app's receiver. The push switch (stopPush/resumePush/isPushStopped)
 * and the alias are kept in a SharedPreferences file of the app; setAlias answers with code 0.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_STOPPED = "push_stopped";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_OPENED = "last_opened_msg_id";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void stopPush(Context context) {
		// Only stores a flag in preferences here, whereas JPush stops its push service.
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	/** 保存别名（空串即解除），随后在主线程回调 0 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		prefs(context).edit().putString(KEY_ALIAS, alias).commit();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always answers 0 on the main looper without contacting any service, unlike
					// the JPush SDK, whose answer comes from its server and can be an error code.
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		prefs(context).edit().putString(KEY_OPENED, msgId).commit();
	}
}
