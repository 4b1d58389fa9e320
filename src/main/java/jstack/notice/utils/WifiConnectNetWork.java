package jstack.notice.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jstack.notice.WifiConnectActivity;
import jstack.notice.global.Common;
import jstack.notice.global.NetworkListener;
import jstack.notice.server.ServerRouter;

public class WifiConnectNetWork {

	private final static int Thread_Menu = 200;
	private final static int ThreadStartConnectWifi = 201;
	private final static int ThreadIsConnectWifi = 202;
	private final static int ThreadNotNetWorkConnect = 203;
	public static TimerTask mNotNetRunTask;

	private static Activity mContext;
	public static WifiManager wm;
	public static WifiConfiguration wifiConfig;
	public static String mServerTitle = null;
	public static String mServerPwd = "";
	public static String mServerMcad = null;
	public static String mServerMemberId = "false";

	public static void initWifiConnect(Activity mContext) {
		WifiConnectNetWork.mContext = mContext;
	}

	/**
	 * 直接添加配置并连接wifi，然后轮询网络状态
	 */
	public static void initWifiConnect(Activity mContext, String SSID,
			String PASSWORD, String BSSID, String strmemberId) {
		// Resets the tick count so each call gets the full mConnectMax window.
		mConnectTastNum = 0;
		WifiConnectNetWork.mContext = mContext;
		wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		wifiConfig = new WifiConfiguration();
		mServerTitle = SSID;
		mServerPwd = PASSWORD;
		mServerMcad = BSSID;
		mServerMemberId = strmemberId;
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedKeyManagement.clear();
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedProtocols.clear();
		// WifiConfiguration expects a plain-text SSID and passphrase wrapped in double quotes.
		wifiConfig.SSID = "\"" + SSID + "\"";
			// A null or empty password yields an open network with key management NONE.
			if (!"".equals(PASSWORD) && PASSWORD!=null) {
				wifiConfig.preSharedKey = "\"" + PASSWORD + "\"";
				wifiConfig.hiddenSSID = true;
				// WPA-PSK with both TKIP and CCMP allowed, so either cipher the access point
				// offers can match.
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.status = WifiConfiguration.Status.ENABLED;
			} else {
				wifiConfig.allowedKeyManagement.set( WifiConfiguration.KeyMgmt.NONE);
			}
			
		// addNetwork returns the new network id. Passing true to enableNetwork disables the other
		// saved networks so this one is the one tried.
		wm.enableNetwork(wm.addNetwork(wifiConfig), true);
		handler.postDelayed(taskRunnable, mConnectTastTime);
	}

	/**
	 * WiFi关闭时先打开WiFi再定时连接，否则直接定时连接
	 */
	public static void initWifiConnect2(Activity mContext, String SSID,
			String PASSWORD, String BSSID, String strmemberId) {
		WifiConnectNetWork.mContext = mContext;
		wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		wifiConfig = new WifiConfiguration();
		mServerTitle = SSID;
		mServerPwd = PASSWORD;
		mServerMcad = BSSID;
		mServerMemberId = strmemberId;

		// If Wi-Fi is already turning on, nothing is scheduled and this call starts no connection.
		if (!wm.isWifiEnabled()) {
			if (wm.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				wm.setWifiEnabled(true);
				mNotNetRunTask = new TimerTask() {
					@Override
					public void run() {
						mServerHandler.sendEmptyMessage(ThreadNotNetWorkConnect);
					}
				};

				Timer timerNotWifi = new Timer();
				// Checks every 2 s whether Wi-Fi came up; StartPingLoopConnectWifi cancels this
				// task once it has.
				timerNotWifi.schedule(mNotNetRunTask, 2000, 2000);
			}
		} else {
			startConnectedWifi(SSID, PASSWORD, BSSID, strmemberId);
		}
	}

	/**
	 * 配置WIFI
	 */
	private static void initWifiConfig(String SSID, String PASSWORD,
			String BSSID, String strmemberId) {
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedKeyManagement.clear();
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedProtocols.clear();
		wifiConfig.SSID = "\"" + SSID + "\"";
		// Drops any saved network with the same SSID before startConnectWifi adds this
		// configuration again.
		wm.removeNetwork(IsConfiguration(SSID));
			if (!"".equals(PASSWORD) && PASSWORD!=null) {
				wifiConfig.preSharedKey = "\"" + PASSWORD + "\"";
				wifiConfig.hiddenSSID = true;
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.status = WifiConfiguration.Status.ENABLED;
			} else {
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
	}

	private static TimerTask task;

	/**
	 * 使用线程开始连接WIFI
	 */
	private static void startConnectedWifi(final String SSID,
			final String PASSWORD, final String BSSID, final String strmemberId) {
		// Runs on the Timer thread, then hands the connect step to mServerHandler.
		task = new TimerTask() {
			@Override
			public void run() {
				initWifiConfig(SSID, PASSWORD, BSSID, strmemberId);
				mServerHandler.sendEmptyMessage(ThreadStartConnectWifi);
			}
		};
		java.util.Timer time = new java.util.Timer();
		// First run after 3 s, then every 5 s, until startConnectWifi cancels it once Wi-Fi is
		// enabled.
		time.schedule(task, mStartTastTime, mLoopTastTime);
	}

	private static int mConnectTastTime = 1000;
	public static int mConnectTastNum = 0;
	private static TimerTask tastConnect;

	public static void ConnectAndEnable() {
		mConnectTastNum = 0;
		tastConnect = new TimerTask() {
			@Override
			public void run() {
				mServerHandler.sendEmptyMessage(ThreadIsConnectWifi);
				mConnectTastNum += 1;
			}
		};

		java.util.Timer timer = new java.util.Timer();
		timer.schedule(tastConnect, 500, mConnectTastTime);
	}

	/**
	 * 开始连接wifi
	 */
	public static void startConnectWifi() {
		if (wm.isWifiEnabled()) {
			WifiInfo wifiInfo = cuurentConnectWifi();
			Constants.IsSSIDModel(mServerTitle, wifiInfo.getSSID(), mServerMcad,
					wifiInfo.getBSSID());
			// 根据SSID获取的配置信息然后连接
			wm.enableNetwork(wm.addNetwork(wifiConfig), true);
			ConnectAndEnable();

			// Stops the 5 s start task; while Wi-Fi is off this method does nothing and the task
			// fires again.
			task.cancel();
		}
	}

	/**
	 * 判断连接WIFI是否成功
	 */
	@SuppressLint("DefaultLocale")
	private static void EndThreadIsConnectWifi() {
		if (wm.isWifiEnabled()) {
			boolean isNetWorkStatus = NetworkListener.isNetworkAvailable(mContext);
			if (isNetWorkStatus) {
				tastConnect.cancel();
				Common.System_WriteType(mContext)
						.putBoolean(Common.Sys_Wifi_Counts, false).commit();
				ConnectWifiSuccess();
			} else if (mConnectTastNum >= mConnectMax) {
				tastConnect.cancel();
				Common.System_WriteType(mContext)
						.putBoolean(Common.Sys_Wifi_Counts, false).commit();
				if (isNetWorkStatus) {
					ConnectWifiSuccess();
				} else {
					Common.SaveWifiConnected(mContext, false);
					WifiConnectActivity.setWifiHeaderTitle("连接[" + mServerTitle
							+ "]"+"失败");
					Common.SaveMemberId(mContext,"0");
				}
			}
		} else {
			ConnectFail("WiFi已关闭,导致连接失败");
		}

		Common.saveClickedWiFi(mContext, false);
	}

	/**
	 * 连接wifi成功 获取wifi网关IP、MAC和BSSID并初始化路由
	 */
	private static void ConnectWifiSuccess() {
		WifiInfo wifiInfo = cuurentConnectWifi();
		DhcpInfo cuurentWifiDhcp = cuurentWifiDhcp();
		String gatherIp = Common.intToIp(cuurentWifiDhcp.gateway);
		WebViewUtils.WebViewHiddenURL(mContext,
				Common.RouterToUrl(gatherIp, wifiInfo.getMacAddress(),wifiInfo.getBSSID()));
		ServerRouter.initRouter(mContext, wifiInfo.getMacAddress(),wifiInfo.getBSSID());
	}

	/**
	 * 连接失败
	 * 
	 * @param ErrorStatus
	 *            失败提示
	 */
	private static void ConnectFail(String ErrorStatus) {
		tastConnect.cancel();
		Common.System_WriteType(mContext)
				.putBoolean(Common.Sys_Wifi_Counts, false).commit();
		Common.SaveWifiConnected(mContext, false);
		WifiConnectActivity.setWifiHeaderTitle(ErrorStatus);
		Common.SaveMemberId(mContext,"0");
	}

	/**
	 * 获取当前连接WIFI
	 * 
	 * @return WifiInfo
	 */
	public static WifiInfo cuurentConnectWifi() {
		return wm.getConnectionInfo();
	}

	/**
	 * 获取当前连接WIFI网关
	 * 
	 * @return DhcpInfo
	 */
	public static DhcpInfo cuurentWifiDhcp() {
		return wm.getDhcpInfo();
	}

	/**
	 * 判断存储信息是否 如果存在，则返回wifi的网络连接ID，否则，返回-1。
	 * 
	 * @param SSID
	 *            (wifi名)
	 * @return
	 */
	public static int IsConfiguration(String SSID) {
		// Compares against the quoted SSID form. If several saved entries match, the last one's id
		// is returned, and -1 when none match.
		int networkId = -1;
		List<WifiConfiguration> existingConfigs = wm.getConfiguredNetworks();
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				networkId = existingConfig.networkId;
			}
		}
		return networkId;
	}

	private final static int mLoopTastTime = 5 * 1000;
	private final static int mStartTastTime = 3 * 1000;
	public static int mConnectMax = 30;
	private static Handler handler = new Handler();
	/**
	 * Polls once per mConnectTastTime (1000 ms) after initWifiConnect. With mConnectMax at 30 it
	 * gives up after about 30 seconds, unless Wi-Fi had to be switched back on.
	 */
	private static Runnable taskRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposting comes first so that removeCallbacks below also cancels this just-queued
			// run. Moved after the checks, the loop would keep going after success or failure.
			handler.postDelayed(this, mConnectTastTime);
			mConnectTastNum += 1;
			if (!wm.isWifiEnabled() && wm.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				wm.setWifiEnabled(true);
				// Each time Wi-Fi is found off it is switched on and the limit grows by 5 ticks.
				// Nothing in this class resets mConnectMax, so the extra ticks carry over to later
				// attempts.
				mConnectMax += 5;
			}
			boolean isNetWorkStatus = NetworkListener.isNetworkAvailable(mContext);
			if (wm.isWifiEnabled() && isNetWorkStatus) {
				handler.removeCallbacks(taskRunnable);
				ConnectWifiSuccess();
			} else {
				if (mConnectTastNum >= mConnectMax) {
					handler.removeCallbacks(taskRunnable);
					Common.System_WriteType(mContext)
							.putBoolean(Common.Sys_Wifi_Counts, false).commit();
					Common.SaveWifiConnected(mContext, false);
					WifiConnectActivity.setWifiHeaderTitle("连接["
							+ mServerTitle + "]失败");
					Common.SaveMemberId(mContext,"0");
				}
			}
		}
	};

	/**
	 * Built without a Looper argument, so it delivers on the thread that first loads this class.
	 * The Timer threads only post messages here, which moves Wi-Fi and UI work onto that thread.
	 */
	public static Handler mServerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ThreadStartConnectWifi:
				startConnectWifi();
				break;
			case ThreadIsConnectWifi:
				EndThreadIsConnectWifi();
				break;
			case ThreadNotNetWorkConnect:
				StartPingLoopConnectWifi();
				break;
			}
		}
	};

	private static void StartPingLoopConnectWifi() {
		if (wm.isWifiEnabled()) {
			mNotNetRunTask.cancel();
			startConnectedWifi(mServerTitle, mServerPwd, mServerMcad,
					mServerMemberId);
		}
	}

}
