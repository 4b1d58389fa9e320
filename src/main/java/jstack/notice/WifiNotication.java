/*
 * Runs a periodic Wi-Fi scan and compares the results with a server-supplied list of access
 * points, then raises a connect notice when a listed access point is in range but not the one
 * already joined. The setup call turns Wi-Fi on if needed and polls until it is up with a network.
 * It then starts a repeating timer whose ticks reach the main thread through mServerHandler. Each
 * tick starts a double scan in WiFiScanReceiver; after it, the server list is fetched on a worker
 * thread and matched in ServerWifiByEnd. All state is static, so initNotication must run before
 * any other entry point.
 */
package jstack.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jstack.notice.global.Common;
import jstack.notice.global.NetworkListener;
import jstack.notice.server.ServerWifi;
import jstack.notice.ui.model.XmlItem;
import jstack.notice.utils.Constants;
import jstack.notice.utils.WifiConnect;
import jstack.notice.utils.XmlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiNotication 
{
	/**
	 * Ticks counted by the loop timer; reset to 0 on each initNotication.
	 */
	private static int mLoopTimeNum = 0;
	private static WiFiScanReceiver mWiFiScanReceiver;
	private static WifiManager mWifiManager;
	private static Activity mActivity;
	
	/**
	 * Server list of access points, written by the fetch thread and read on the main thread in
	 * ServerWifiByEnd after message 300 arrives.
	 */
	private static JSONArray mWifiJsonArr;
	
	/**
	 * Scan broadcasts received in the current double-scan cycle: 0 means the first result is due,
	 * 1 the second.
	 */
	private static int mScanNum = 0;
	/**
	 * Both the message code posted by the loop timer and the seconds between polls while waiting
	 * for Wi-Fi to turn on (2 × 1000 = 2000 ms).
	 */
	private static final int mLoopRunTime = 2;
	/**
	 * Message code posted every mNotNetWorkTime ms while waiting for a network to come back.
	 */
	private static final int mNotNetRunTime = 3;
	
	/**
	 * Delays in milliseconds: first-tick delay and loop period for the loop timer;
	 * mLoopSetTastTime is a count of minutes set by setTastTime, where 0 keeps the defaults.
	 */
	private static int mStartTastTime = 200,mLoopTastTime = 1000,mLoopSetTastTime = 0;
    private static final int mNotNetWorkTime = 2000;
    private static final int mThreadTime = 1;
    
    public static TimerTask mLoopRunTask;
    public static TimerTask mNotNetTask;
    
	private static final int Thread_Memu = 299;
	private static final int Server_Thread_Wifi = 300;
	private static final int Server_Thread_LoopEnable_Wifi = 301;
	
	
	/**
	 * Must be called before initNotication or jstackAnginRun to take effect, since only those read
	 * the value.
	 */
	public static void setTastTime(int Time)
	{
		mLoopSetTastTime = Time;
	}
	
	public static void initNotication(Activity activity)
	{
		initAppUpgrade(activity);
		Common.SaveWifiConnected(activity, false);
    	mWiFiScanReceiver = new WiFiScanReceiver();
    	mActivity = activity;
    	mLoopTimeNum = 0;
    	if(mLoopSetTastTime > 0)
    	{
    		// Turns minutes into a loop period, e.g. setTastTime(5) gives 1 × 60 × 1000 × 5 =
    		// 300000 ms.
    		mLoopTastTime = mThreadTime*60*1000 * mLoopSetTastTime;
    	}
		initAttrData();
	}

	public static void jstackAnginRun()
	{
		if(mLoopSetTastTime > 0)
    	{
			// Makes the next loopRunTime start wait the same number of minutes, e.g. 5 gives
			// 300000 ms, instead of the default 200 ms.
			mStartTastTime = mThreadTime*60*1000 * mLoopSetTastTime;
    	}
	}

	private static void initAppUpgrade(Activity activity)
	{
	}
	
	//Handler事件處理
    public static Handler mServerHandler = new Handler() 
    {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case Server_Thread_Wifi:
					ServerWifiByEnd();
				break;
				case Server_Thread_LoopEnable_Wifi:
				{
					boolean networkStatus = NetworkListener.isNetworkAvailable(mActivity);
					// Once Wi-Fi is on and a network is reachable, the enable poll stops itself
					// and hands over to the regular scan loop.
					if(mWifiManager.isWifiEnabled() && networkStatus)
					{
						mLoopEnableWiFiTask.cancel();
						loopRunTime(mStartTastTime);
					}
				}
				break;
				case mNotNetRunTime:
					EndNotNeWifi();
				break;
				case mLoopRunTime:
					initBroadWifi();
				break;
			}
		}
    };

    //一定時間啟動Wifi
    public static TimerTask mLoopEnableWiFiTask;
    private static void initAttrData()
    {
		//Create Wifi Handler
		mWifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		//Wifi is close
		if(!mWifiManager.isWifiEnabled())
		{
			// State 2 is the enabling state (see IsWifiEnable), so Wi-Fi is only switched on and
			// polled when it is not already starting.
			if(mWifiManager.getWifiState() != 2)
			{
				mWifiManager.setWifiEnabled(true);
				//wait Wifi is start
				loopEnableWiFiRun();
			}
		}
		else
		{
			loopRunTime(mStartTastTime);
		}
    }
    
    private static boolean IsWifiEnable()
    {
    	//Wifi開啟中or啟用中
    	if(mWifiManager.isWifiEnabled() || mWifiManager.getWifiState() == 2) return true;
    	else return false;
    }

   
    private static void loopEnableWiFiRun()
    {
    	mLoopEnableWiFiTask = new TimerTask() 
    	{
    		@Override
    		public void run() 
    		{
    			mServerHandler.sendEmptyMessage(Server_Thread_LoopEnable_Wifi);
    		}		
    	};
    	Timer mLoopEnableTimer = new Timer();
    	mLoopEnableTimer.schedule(mLoopEnableWiFiTask, mLoopRunTime*1000, mLoopRunTime*1000);
    }
    
    /**
     * Each tick runs on a Timer thread, so it only posts a message; the scan itself starts on the
     * handler's thread.
     */
    private static void loopRunTime(int mStartTastTime)
    {
    	mLoopRunTask = new TimerTask() 
    	{	
    		@Override
    		public void run() 
    		{
    			mLoopTimeNum++;
    			mServerHandler.sendEmptyMessage(mLoopRunTime);
    		}		
    	};
    	Timer mLoopRunTimer = new Timer();
    	mLoopRunTimer.schedule(mLoopRunTask, mStartTastTime,mLoopTastTime);
    }
    
    //開始設定
    private static void initStartConfig()
    {
			// The receiver is registered before startScan so that the result broadcast is not
			// missed; WiFiScanReceiver unregisters it after the second result.
			mActivity.registerReceiver(mWiFiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		   	//Scan results arrive in WiFiScanReceiver
			mWifiManager.startScan();
    }
    
    //初始廣播
    private static void initBroadWifi()
    {
    	initStartConfig();
    }
    
    //確保網路暢通，設定WiFi
    private static void initServerWifi()
    {
    	// Without a network the loop is paused and Wi-Fi is forced on until EndNotNeWifi sees
    	// connectivity again.
    	boolean networkStatus = NetworkListener.isNetworkAvailable(mActivity);
    	if(networkStatus)
    	{
    		initEnableNetWifi();
    	}
    	else
    	{
    		if(mLoopRunTask != null)mLoopRunTask.cancel();
    		initNotNetWifi();
    	}
    }
    
    private static void initNotNetWifi()
    {
		mWifiManager.setWifiEnabled(true);
		mNotNetTask = new TimerTask() 
    	{	
    		@Override
    		public void run() 
    		{
    			mServerHandler.sendEmptyMessage(mNotNetRunTime);
    		}		
    	};
    	Timer mNotNetTimer = new Timer();
    	mNotNetTimer.schedule(mNotNetTask, mNotNetWorkTime, mNotNetWorkTime);
    }
    
    /**
     * Runs every 2000 ms while offline; when Wi-Fi and a network are both back it restarts the
     * scan loop with a short 500 ms delay.
     */
    public static void EndNotNeWifi()
    {
    	boolean networkStatus = NetworkListener.isNetworkAvailable(mActivity);
		if(mWifiManager.isWifiEnabled() && networkStatus)
		{
			mNotNetTask.cancel();
			loopRunTime(500);
		}
    }
    
    private static void initEnableNetWifi()
    {
    	new Thread()
    	{
    		public void run()
    		{
				// Network I/O runs off the main thread; the result goes through the static field
				// and message 300 ensures matching happens on the handler's thread.
				mWifiJsonArr = ServerWifi.Jstack_All_Wifi(mActivity, cn.beltalia.util.Constants.getUrl(mActivity, "/wifi_notice/mtest.php"));
				mServerHandler.sendEmptyMessage(Server_Thread_Wifi);
    		}
    	}.start();
    }
    
    /**
     * The manager is null only before initAttrData has run, so the scan list then comes from
     * WifiConnect instead.
     */
    public static void ServerWifiByEnd()
    {    	
        boolean _result = false;
        List<ScanResult> list = null;
        List<XmlItem> _mList = new ArrayList<XmlItem>();
        
        if(mWifiManager != null) list = mWifiManager.getScanResults();
        else list = WifiConnect.WifiList(mActivity);
          
		if(mWifiJsonArr != null)
        {
			// Each server entry carries mcad, key and memberId; the raw array is saved to
			// ServerWifi.xml before matching.
			XmlUtils.Write_ServerXml_Category(mActivity, mWifiJsonArr,"ServerWifi.xml");
			try 
			{
				for (int i = 0; i < mWifiJsonArr.length(); i++) 
				{
					JSONObject oBjectData = mWifiJsonArr.getJSONObject(i);
					String mcad = oBjectData.getString("mcad");
					String key =  oBjectData.getString("key");
					String MemberId = oBjectData.getString("memberId");
					if(IsWifiEnable())
					{
						WifiInfo info = mWifiManager.getConnectionInfo();
						if(info != null)
						{
							String isconnectedBssid = info.getBSSID();
							// BSSIDs are compared case-insensitively; if the phone is already
							// joined to a listed access point, the search stops and no notice is
							// raised.
							if(isconnectedBssid != null && isconnectedBssid.toLowerCase().toString().equals(mcad.toLowerCase().toString()))
							{
								 _result = true;
								 break;
							}
							
							for(int j=0; j < list.size();j++)
				            {
				            	ScanResult sResult = list.get(j);
				            	String sysBSSID = sResult.BSSID.toLowerCase().toString();
	                            if(sysBSSID.equals(mcad.toLowerCase().toString()))
	                            {
	                            	XmlItem mXmlItem = new XmlItem();
		        					mXmlItem.setTitle(sResult.SSID);
		        					mXmlItem.setMcad(sResult.BSSID);
		        					mXmlItem.setKey(key);
		        					mXmlItem.setMemberId(MemberId);
		        					// The signal level (in dBm, usually negative) is stored as a
		        					// positive number, e.g. -67 becomes 67.
		        					mXmlItem.setLevel(Math.abs(sResult.level));
		        					_mList.add(mXmlItem);
	                            }
				            }
						}
					}
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			if(_mList == null || _mList.size() <= 0)
			{
				if(Constants.mNotificationManager != null) Constants.mNotificationManager.cancelAll();
			}
			
			// Gate order: first run ever always notifies and sets the first-load flag; after that,
			// the date-close flag or CheckWifiDialog decides.
			if(!WifiFistLoad())
			{
				Common.SaveFirstLoad(mActivity, true);
				DialogAndSaveData(_mList,_result);
			}
			else if(WifiDateClose())
			{
				DialogAndSaveData(_mList,_result);
			}
			else if(CheckWifiDialog())
			{
				DialogAndSaveData(_mList,_result);
			}
        }
    }
    
    public static void DialogAndSaveData(List<XmlItem> _mList,boolean _result)
    {
    	// Only notifies when not already connected to a listed access point and at least one
    	// listed access point is in range; it records today's date and the clicked flag that
    	// CheckWifiDialog reads next time.
    	if(_result == false && _mList != null && _mList.size() > 0)
		{
			Common.saveCurrentDate(mActivity);
			Common.saveClickedWiFi(mActivity, true);
			//Write Connected XML
			XmlUtils.Write_ConnectedXml(mActivity, _mList,"ConnectedWifi.xml");
			Constants.setEnableWifiNotice(mActivity, WifiConnectActivity.class);
		}
    }
    
    @SuppressLint("DefaultLocale")
	private static boolean CheckWifiDialog()
    {
    	// Once the clicked flag is set, a notice is allowed only when today's yyyy-MM-dd string
    	// differs from the saved one, so at most once per day; without the flag every check allows
    	// it.
    	boolean isDialog = false;
    	boolean clickWifi = Common.System_ReadType(mActivity).getBoolean(Common.Sys_Clicked_WiFi, false);
    	String sysDate = Common.System_ReadType(mActivity).getString(Common.Sys_Current_Date, null);
    	String curDate = Common.getDate("yyyy-MM-dd");
    	
    	if(clickWifi)
    	{
    		if(!curDate.toLowerCase().toString().equals(sysDate.toLowerCase().toString())) isDialog = true;
    	}
    	else
    	{
    			isDialog = true;
    	}
    	
    	return isDialog;
    }

    private static boolean WifiFistLoad()
    {
    	return Common.System_ReadType(mActivity).getBoolean(Common.Sys_First_Load, false);
    }
    
    private static boolean WifiDateClose()
    {
    	return Common.System_ReadType(mActivity).getBoolean(Common.Sys_IsDate_Close, false);
    }
    
    public static int getMemberId(Context context)
    {
    	return Common.System_ReadType(context).getInt(Common.Sys_Wifi_MemberId, 0);
    }
    
    public static boolean WiFiConnected(Context context)
    {
    	return Common.System_ReadType(context).getBoolean(Common.Sys_Wifi_Connected, false);
    }
    
    public static void CheckDateClose(Context context,boolean datebool)
    {
    	Common.System_WriteType(context).putBoolean(Common.Sys_IsDate_Close, datebool).commit();
    }
    
    /**
     * Cancels every task, drops pending handler messages and unregisters the receiver, whose
     * IllegalArgumentException is ignored when no scan is in progress.
     */
    public static void destroyNotication()
    {
    	if(Constants.mNotificationManager != null) Constants.mNotificationManager.cancelAll();	
    	if(mLoopRunTask != null) mLoopRunTask.cancel();
    	if(mNotNetTask != null) mNotNetTask.cancel();
    	if(mLoopEnableWiFiTask != null) mLoopEnableWiFiTask.cancel();
    	mServerHandler.removeCallbacksAndMessages(null);
    	if(mActivity != null && mWiFiScanReceiver != null)
    	{
    		try
    		{
    			mActivity.unregisterReceiver(mWiFiScanReceiver);
    		}
    		catch (IllegalArgumentException e)
    		{
    			//Receiver was not registered
    		}
    	}
    	mScanNum = 0;
    }

    static class WiFiScanReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) 
			{
				//Second Time
				if(mScanNum == 1)
				{	
					//Execute the result
					mActivity.unregisterReceiver(mWiFiScanReceiver);
					mWifiManager.getScanResults();
					initServerWifi();
					mScanNum = -1;
				}
				else
				{
					mWifiManager.getScanResults();
					mWifiManager.startScan();
				}
				mScanNum++;
	        }
		   	
		}
    }
    public interface IWifiProcess
    {
    	public void WifiItem(int itme,int memberId,boolean connected);
    }
    
    /**
     * The saved connected flag is consumed once: the callback gets 1, the stored member id and
     * true, and the flag is cleared; otherwise it gets 0, 0 and false.
     */
    public static void setWifiInfoListener(IWifiProcess iWifiProcess)
    {
    	boolean isConnect = WiFiConnected(mActivity);
    	if(isConnect)
    	{
    		iWifiProcess.WifiItem(1,getMemberId(mActivity),isConnect);
    		Common.SaveWifiConnected(mActivity, false);
    	}
    	else
    	{
    		iWifiProcess.WifiItem(0,0,false);
    	}
    }
}
