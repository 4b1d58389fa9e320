/*
 * Holds shared names, endpoint addresses and message codes, plus small Android helpers for
 * launching activities, posting the status notification, formatting the current time and checking
 * the Wi-Fi state. Both notification methods post under the same NOTIFICATION_ID, so each call
 * replaces whatever either one showed before. Tapping the notification opens the given activity
 * with a "true" extra that tells which method raised it.
 */
package jstack.notice.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RemoteViews;

import cn.beltalia.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import jstack.notice.global.Common;

public class Constants {
	
	// Notification
		private static final int NOTIFICATION_ID = 18;
		/**
		 * Only setEnableWifiNotice sets this field; setNotification uses its own local manager and
		 * leaves it untouched.
		 */
		public static NotificationManager mNotificationManager = null;
		/**
		 * Intent extra keys; the matching notification method below puts each one with the value
		 * "true".
		 */
		public static final String NewIntent_Notification = "Notification";
		public static final String NewIntent_EnableWifi = "EnableWifi";
		// End Notification
		
	// XML file names
		public static final String XML_Connected_Wifi="ConnectedWifi.xml";
		public static final String XML_Around_Wifi="AroundWifi.xml";
		public static final String XML_Server_Wifi="ServerWifi.xml";
	
	public static final String Y5Link_WEB_URL="http://www.notice-host.example/wifi_notice/";
	public static final String Wifi_GET_STATUS="http://www.notice-host.example/wifi_notice/get_status.php";
	public static final String Wifi_NET_STATUS="http://www.notice-host.example/wifi_notice/net_status.php";
	public static final String Server_Wifi_URL="http://www.notice-host.example/wifi_notice/test.php";
	public static final String Wifi_Get_MemberId_URL="http://www.notice-host.example/wifi_notice/getid.php?bssid=";
	public static final String Wifi_Connect_URL2="http://www.notice-host.example/wifi_notice/test.php";
	public static final String Wifi_Connect_MemberID_URL="http://www.notice-host.example/wifi_notice/mtest.php";
	public static final int Server_Thread_Wifi = 1;
	/**
	 * Codes 2 and 3 are the message whats that ServerThread's handler acts on.
	 */
	public static final int Server_Thread_Refresh_Wifi = 2;
	public static final int Server_Thread_ReStart_Notice = 3;
	public static final int ThreadSleepTime =10000;
	
	public static void xxx(){
		
	}
	
	
	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and swallows ActivityNotFoundException and SecurityException. A
	 * missing or protected target therefore fails silently, and the caller gets no sign of it.
	 */
	public static void startActivitySafely(Activity activity,//
			Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		} catch (SecurityException e) {
		}
	}
	
	
	/**
	 * Builds the notification from compiled resource ids, whereas setEnableWifiNotice looks up its
	 * icon, title and layout by name. The time field in the custom layout gets the current time.
	 */
	public static void setNotification(Context context,Class<?> ActivityClass) {
		Notification mNotification = new Notification(
				R.drawable.abc_ratingbar_material,
				context.getString(R.string.wifi_notifi_title),
				System.currentTimeMillis());

		mNotification.contentView = new RemoteViews(context.getPackageName(),R.layout.custom_notificate);

		// 指定单击通知时的行为
		Intent notificationIntent = new Intent(context, ActivityClass);
		notificationIntent.putExtra(NewIntent_Notification, "true");
		mNotification.contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotification.contentView.setTextViewText(
				R.id.wifi_notifi_time,
				Constants.getCustomTime("hh:mm"));

		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	

	public static void setEnableWifiNotice(Context context,Class<?> ActivityClass) {
		int notication_icon=Common.AppResourceFile(context, "drawable", "jstack_notification");
		int notication_title=Common.AppResourceFile(context, "string", "wifi_notifi_title");
		Notification mNotification = new Notification(notication_icon,context.getString(notication_title),
				System.currentTimeMillis());
		int resource_contentView=Common.AppResourceFile(context, "layout", "custom_notificate");
		mNotification.contentView = new RemoteViews(context.getPackageName(),resource_contentView);

		// 指定单击通知时的行为
		Intent notificationIntent = new Intent(context, ActivityClass);
		notificationIntent.putExtra(NewIntent_EnableWifi, "true");
		mNotification.contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotification.contentView.setTextViewText(
				R.id.wifi_notifi_time,
				Constants.getCustomTime("hh:mm"));

		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	
	/**
	 * Formats the current time with the given pattern in the default locale. With "hh:mm" this is
	 * a 12-hour clock with no AM/PM marker, so 14:05 shows as "02:05".
	 */
	public static String getCustomTime(String strTime){
		SimpleDateFormat sDateFormat = new SimpleDateFormat(strTime);    
		return sDateFormat.format(new Date());
	}
	
	/**
	 * Both current values must be non-null. It matches only when the current SSID is the title
	 * wrapped in double quotes, as WifiInfo reports UTF-8 names, and the current BSSID equals mcad
	 * exactly, case included. For example, title Cafe matches "\"Cafe\"" but not "Cafe".
	 */
	public static boolean IsSSIDModel(String title,String Current_SSID,String mcad,String Current_BSSID){
		boolean b=false;
		if(Current_SSID.equals("\""+title+"\"")&&Current_BSSID.equals(mcad)){
			b=true;
		}
		return b;
	}
	
	/**
	 * Reports whether the Wi-Fi network type is connected right now, using ConnectivityManager's
	 * lookup by network type.
	 */
	public static boolean isWifiConnect(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}
}
