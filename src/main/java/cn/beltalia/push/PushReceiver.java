/*
 * Handles JPush broadcasts. For a custom message or a received notification, it parses the extra
 * JSON into a SubjectBean and inserts or deletes that subject in the local database according to
 * its action. It then broadcasts the getpush and subjectchange actions. A registration event sends
 * only the getpush broadcast. An opened notification is reported to JPush and opens MainActivity,
 * naming the subject tab.
 */
package cn.beltalia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.beltalia.FoodApp;
import cn.beltalia.MainActivity;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.db.SubjectDBHelper;
import cn.beltalia.ui.SubjectFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Assigned at the start of every onReceive from that call's Context, so it never carries over
	 * between broadcasts.
	 */
	private SubjectDBHelper subjectDBHelper;

	/**
	 * Compared with SubjectBean.getAction(); in onReceive only create and delete lead to a
	 * database change.
	 */
	private static final String ACTION_CREATE = "create";
	private static final String ACTION_UPDATE = "update";
	private static final String ACTION_DELETE = "delete";

	private FoodApp foodApp;

	@Override
	public void onReceive(Context context, Intent intent) {
		subjectDBHelper = new SubjectDBHelper(context);

		Bundle bundle = intent.getExtras();
		// Branches on the intent action. The rich-push callback, and any action matching none of
		// these, leave the database alone and send nothing.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			/**
			 * 
			 * 发通知，让在个人中心时候获取红点，进行相关的显示操作
			 */

			Intent push_intent = new Intent("cn.beltalia.main.getpush.action");
			context.sendBroadcast(push_intent);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {// 自定义消息
			// The subject payload travels in EXTRA_EXTRA. If it is missing, the database step is
			// skipped, but the broadcasts below are still sent.
			String jsonExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (jsonExtra != null) {
				Gson gson = new Gson();
				SubjectBean subjectBean = gson.fromJson(jsonExtra,
						new TypeToken<SubjectBean>() {
						}.getType());
				if (subjectBean != null) {
					// An action other than create or delete, or a null parse result, leaves the
					// database unchanged.
					if (ACTION_CREATE.equals(subjectBean.getAction())) {
						// 创建专题
						subjectDBHelper.insertSubject(subjectBean);
					} else if (ACTION_DELETE
							.equals(subjectBean.getAction())) {
						// 删除专题
						subjectDBHelper.deleteSubject(subjectBean);
					}
				}
			}
			/**
			 * 
			 * 发通知，让在个人中心时候获取红点，进行相关的显示操作
			 */

			Intent push_intent = new Intent("cn.beltalia.main.getpush.action");
			// Both broadcasts go out whether or not the payload changed anything, so their
			// receivers must tolerate notifications that bring no change.
			context.sendBroadcast(push_intent);
			Intent subject_intent = new Intent(
					"cn.beltalia.main.subjectchange.action");
			context.sendBroadcast(subject_intent);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {// 收到推送通知
			// Handled the same way as a custom message: the notification's extra JSON drives the
			// subject insert or delete.
			String jsonExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			bundle.getString(JPushInterface.EXTRA_ALERT);
			if (jsonExtra != null) {
				Gson gson = new Gson();
				SubjectBean subjectBean = gson.fromJson(jsonExtra,
						new TypeToken<SubjectBean>() {
						}.getType());
				if (subjectBean != null) {
					if (ACTION_CREATE.equals(subjectBean.getAction())) {
						// 创建专题
						subjectDBHelper.insertSubject(subjectBean);
					} else if (ACTION_DELETE
							.equals(subjectBean.getAction())) {
						// 删除专题
						subjectDBHelper.deleteSubject(subjectBean);
					}
				}
			}
			/**
			 * 
			 * 发通知，让在个人中心时候获取红点，进行相关的显示操作
			 */
			Intent push_intent = new Intent("cn.beltalia.main.getpush.action");
			context.sendBroadcast(push_intent);

			Intent subject_intent = new Intent(
					"cn.beltalia.main.subjectchange.action");
			context.sendBroadcast(subject_intent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// Reports the open to JPush with the message id before navigating.
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));
			Intent i = new Intent(context, MainActivity.class);

			// current_tab carries SubjectFragment's simple class name. The whole push bundle is
			// merged in afterwards, so a bundle key named current_tab would overwrite it.
			i.putExtra("current_tab", SubjectFragment.class.getSimpleName());

			i.putExtras(bundle);
			// NEW_TASK is required because a receiver's Context is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {

		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Reads the notification id with getInt and every other key with getString, so a
		// non-string value under any other key prints as null.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	public static void setAlias(Context context, String pushid,
			TagAliasCallback mCallBack) {
	}

}
