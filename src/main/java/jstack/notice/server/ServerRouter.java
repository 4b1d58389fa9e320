/*
 * Polls a status endpoint for one network about once a second after initRouter, and stops on the
 * first success or on a failed reply once mRouterMax ticks have passed. Each tick reposts itself,
 * counts up and starts a background thread. That thread stores the reply in the shared routerStr
 * and then signals mServerHandler, so the result is handled on the handler's thread. A reply of
 * exactly "1" saves the connected state and member id, updates the activity header and finishes
 * the activity. Any other reply, including null, only matters once the count reaches the limit.
 */
package jstack.notice.server;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import jstack.notice.WifiConnectActivity;
import jstack.notice.global.Common;
import jstack.notice.utils.Constants;
import jstack.notice.utils.WifiConnectNetWork;

public class ServerRouter {
	private static Activity mActivity=null;
	
	private static String routerStr=null;
	private static String mMac=null;
	private static String mBssid=null;
	private static int mRouterNum=0;
	
	
	public static int mRouterMax=30;
	
	private static Handler routerHandler = new Handler();
	private static Runnable routerRunnable = new Runnable() {
		@Override
		public void run() {
			// Rescheduling comes before the request, so ticks keep coming whether or not the
			// previous reply has arrived, and several requests can be in flight at once.
			routerHandler.postDelayed(this, 1000);
			mRouterNum++;
			
			startServer(mMac,mBssid);
		}
	};
	
	public static void initRouter(Activity act,String mac,String bssid){
		mActivity=act;
		mMac=mac;
		mBssid=bssid;
		mRouterNum=0;
		routerHandler.postDelayed(routerRunnable, 1000);
	}
	private static void startServer(final String mac,final String bssid){
		// The query key "mcad" carries the BSSID, as mcad does elsewhere in this module.
		final String webURL = cn.beltalia.util.Constants.getUrl(mActivity, "/wifi_notice/get_status.php") + "?mcad=" + bssid +"&mac="+mac;
		Thread mThread=new Thread() {
			@Override
			public void run() {
				
				routerStr=ServerWifi.Jstack_Router_Request(mActivity,webURL, mac, bssid);
				
				mServerHandler.sendEmptyMessage(ThreadServerNetStatus);
			}
		};
		mThread.start();
	}
	public static Handler mServerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ThreadServerNetStatus:
				EndServerNetStatus();
				break;
			}
		}
	};
	private static final int ThreadServerNetStatus = 8180;
	private static void  RouterRequestSuccess(){
		routerHandler.removeCallbacks(routerRunnable);
		
		Common.System_WriteType(mActivity).putBoolean(Common.Sys_Wifi_Counts, false).commit();
		Common.SaveWifiConnected(mActivity, true);
		WifiConnectActivity.setWifiHeaderTitle("已连接到["+WifiConnectNetWork.mServerTitle+"]");
		Common.SaveMemberId(mActivity,WifiConnectNetWork.mServerMemberId);
		mActivity.finish();
	}
	private static void RouterRequetFail(){
		// Replies that arrive before the limit are ignored and polling goes on. With mRouterMax at
		// 30, this path runs on the first non-"1" reply after the 30th tick, about 30 seconds in.
		if(mRouterNum>=mRouterMax){
			routerHandler.removeCallbacks(routerRunnable);
			Common.System_WriteType(mActivity).putBoolean(Common.Sys_Wifi_Counts, false).commit();
			Common.SaveWifiConnected(mActivity, false);
			WifiConnectActivity.setWifiHeaderTitle("连接["+WifiConnectNetWork.mServerTitle+"]失败");
			Common.SaveMemberId(mActivity,"0");
		}
	}
	private static void EndServerNetStatus(){
		if(routerStr!=null){
			if(routerStr.equals("1")){
				RouterRequestSuccess();
			}else{
				RouterRequetFail();
			}
		}else{
			RouterRequetFail();
		}
	}
	
	
	
}
