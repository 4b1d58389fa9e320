/*
 * Lists nearby WiFi hotspots that appear both in a server-supplied JSON list and in the device's
 * own scan results, and starts a connection when one is tapped. A broadcast receiver drives the
 * flow. In startup mode (mBroadType 0) it rescans until the third result arrives and then fetches
 * the server list. In refresh mode (1) a button-triggered scan leads to the same fetch. The fetch
 * runs on a background thread that stores its result in mWifiRefreshJsonArr and signals
 * ServerThread's handler. RefreshServerWifiByEnd then matches entries by BSSID, writes
 * ConnectedWifi.xml and fills the list from that file. Two preference flags, Sys_Wifi_Refresh and
 * Sys_Wifi_Counts, keep fetches and connection attempts from overlapping.
 */
package jstack.notice;

import static jstack.notice.global.Common.AppResourceFile;
import static jstack.notice.global.Common.Sys_Wifi_Counts;
import static jstack.notice.global.Common.Sys_Wifi_Refresh;
import static jstack.notice.global.Common.System_ReadType;
import static jstack.notice.global.Common.System_WriteType;
import static jstack.notice.utils.XmlUtils.Read_Read_LocalXmls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jstack.notice.global.NetworkListener;
import jstack.notice.server.ServerThread;
import jstack.notice.server.ServerWifi;
import jstack.notice.ui.adapter.WifiConnectAdapter;
import jstack.notice.ui.model.XmlItem;
import jstack.notice.utils.Constants;
import jstack.notice.utils.WebViewUtils;
import jstack.notice.utils.WifiConnectNetWork;
import jstack.notice.utils.XmlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiConnectActivity extends Activity{
	
	/**
	 * Thirty minutes in milliseconds: 1000*60*30 = 1,800,000.
	 */
	private static int mLoopTastTime = 1000*60*30;
	
	private static int mLoopTimeNum = 0;
	
	/**
	 * Message code 5120 (1024*5), posted by the no-network timer, handled by mServerHandler and
	 * removed in onDestroy.
	 */
	private final static int ThreadNotNetRefresh = 1024*5;
	
	/**
	 * Both the initial delay and the repeat period, in milliseconds, of the no-network poll.
	 */
	private final static int mNotNetWorkTime = 2000;
	
	/**
	 * Holds the type given to RefreshServerWifi so RefreshServerWifiByEnd can pick its feedback. 0
	 * updates the header, 1 calls setEnableWifiNotice when matches exist, and 2 dismisses the
	 * progress dialog.
	 */
	private static int mServerType = 0;
	
	/**
	 * Counts startup-mode scan results. It is static, so the count carries over between instances
	 * of the activity.
	 */
	private static int mStartScan = 0;
	
	/**
	 * Selects the receiver branch. listViewData sets it to 0 and initRefreshWifiConnect sets it to
	 * 1. The switch uses these literals rather than the two constants below.
	 */
	private static int mBroadType = 0;
	
	private final int startScanBroad = 0;
	
	private final int ReStartScanBroad = 1;
	
	/**
	 * Set first in onCreate, before super.onCreate runs.
	 */
	private static Activity mActivity;
	
	/**
	 * Shown by listViewData and dismissed only when a type-2 fetch completes.
	 */
	private static ProgressDialog mWiFiProgress;
	
	private ListView mWifiConnectListView;
	
	private static WifiManager mWifiManager;

	private TextView mWifiConnectNum;
	
	/**
	 * Public static so that the static setWifiHeaderTitle can reach it. It stays null until
	 * initLayout runs.
	 */
	public static TextView mWifiConnectCount;
	
	private ImageView mWifiRefreshConnect;
	
	/**
	 * Created in code rather than found in the layout; WebVeiwHidden loads URLs into it.
	 */
	private static WebView mWifiWebVeiw;

	public static TimerTask mLoopRunTask;
	
	private static TimerTask mNotNetTask;
	
	private Timer mTimer;
	
	private WiFiReceiver mWiFiReceiver;
	
	private ServerThread mServerThread;

	private WifiConnectAdapter mWifiAdapter;

	/**
	 * Latest server result. The background thread writes it and RefreshServerWifiByEnd reads it;
	 * it stays null until a fetch returns something.
	 */
	public static JSONArray mWifiRefreshJsonArr;
	
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		
		super.onCreate(savedInstanceState);
		
		setContentView(AppResourceFile(WifiConnectActivity.this, "layout", "wifi_connect_layout"));
		
		// initAttrData must run before processExtraData, because listViewData needs mWifiManager
		// and the views set up here.
		initAttrData();
		initLayout();
		
		processExtraData();
	}
	
	/**
	 * 初始化变量，创建广播接收器，检查wifi是否启动
	 */
	private void initAttrData(){
		// Both flags live in preferences, so they are cleared at startup. A true value left over
		// from an earlier run would otherwise block every scan and connection.
		System_WriteType(WifiConnectActivity.this).putBoolean(Sys_Wifi_Counts, false).commit();
		System_WriteType(WifiConnectActivity.this).putBoolean(Sys_Wifi_Refresh, false).commit();
		
		mServerThread = new ServerThread(WifiConnectActivity.this);
		mWiFiReceiver = new WiFiReceiver();
		
		mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		
		// WiFi is switched on only when it is neither enabled nor already enabling.
		if (!mWifiManager.isWifiEnabled() && mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
			mWifiManager.setWifiEnabled(true);
		}
	}
	
	private void initLayout(){
		mWifiWebVeiw = new WebView(WifiConnectActivity.this);
		
		mWifiConnectListView = (ListView)findViewById(AppResourceFile(WifiConnectActivity.this, "id", "wifi_connect_listview"));
		mWifiConnectCount = (TextView)findViewById(AppResourceFile(WifiConnectActivity.this, "id", "wifi_connect_count"));
		mWifiConnectNum = (TextView)findViewById(AppResourceFile(WifiConnectActivity.this, "id", "wifi_connect_num"));
		mWifiRefreshConnect = (ImageView)findViewById(AppResourceFile(WifiConnectActivity.this, "id", "wifi_refresh_connect"));
		mWifiRefreshConnect.setOnClickListener(new WifiRefreshClickListener());
	}
	
	class WifiRefreshClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			WifiConnectActivity.this.initRefreshWifiConnect();
		}
	}
	
	/**
	 * This handler is created on the main thread, so EndNotNetRefresh can update views even though
	 * the timer fires on its own thread.
	 */
	public Handler mServerHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case ThreadNotNetRefresh:
				WifiConnectActivity.this.EndNotNetRefresh();		
				break;
				
			default:
				break;
			}
		};
	};
	
	protected void onResume() {
		super.onResume();
	    // Registering here and unregistering in onPause means scan results are handled only while
	    // the activity is in the foreground.
	    registerReceiver(mWiFiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));  
	}
	
	 protected void onPause() {
		super.onPause();
		unregisterReceiver(mWiFiReceiver);
	}
	
	protected void onDestroy() {
		// mTimer is null unless the no-network poll was ever started.
		if(mTimer!=null){
			mTimer.cancel();
		}
		mServerHandler.removeMessages(ThreadNotNetRefresh);
		super.onDestroy();
	}
	
	/**
	 * Puts count into the format from the wifi_connect_count string resource.
	 */
	private String wifiConnectCount(int count){
		String wifiCount = getString(AppResourceFile(WifiConnectActivity.this, "string", "wifi_connect_count"));
		return String.format(wifiCount, count);
	}
	
	private String wifiConnectEnableNum(int count){
		String wifiNum = getString(AppResourceFile(WifiConnectActivity.this, "string", "wifi_connect_num"));
		return String.format(wifiNum, count);
	}
	
	/**
	 * 设定广动提醒标签
	 * @param strTxt
	 */
	public static void setWifiHeaderTitle(String strTxt){
		// The null check lets this be called before initLayout has run.
		if(mWifiConnectCount!=null){
			mWifiConnectCount.setText(strTxt);
		}
		
	}
	
	public static void WebVeiwHidden(String webURL){
		WebViewUtils.initWebView(mWifiWebVeiw, webURL);
	}
	
	/**
	 * Cancels all notifications, restarts the WifiNotication loop, then scans in startup mode.
	 * mBroadType is set before startScan so that the resulting broadcast takes branch 0.
	 */
	private void listViewData(){
		if(Constants.mNotificationManager!=null){
			Constants.mNotificationManager.cancelAll();
		}
		if(WifiNotication.mLoopRunTask!=null){
			WifiNotication.mLoopRunTask.cancel();
		}
		WifiNotication.jstackAnginRun();
		WifiNotication.initNotication(WifiConnectActivity.this);
		
		mBroadType = 0;
		mWifiManager.startScan();
		
		mWiFiProgress = ProgressDialog.show(WifiConnectActivity.this, "","正在扫描免费可用WiFi,请稍等");
	}
	
	@SuppressLint("DefaultLocale")
	private void itemConnectWifi(XmlItem xmlItem){
		// Sys_Wifi_Counts is set true here once a connection starts. In this class only
		// initAttrData clears it, so further taps just show a header message.
		boolean wifiCounts = System_ReadType(WifiConnectActivity.this).getBoolean(Sys_Wifi_Counts, false);
		NetworkListener.isNetworkAvailable(this);
		
		if(!wifiCounts){
			// With WiFi off, the connection starts without comparing BSSIDs.
			if(!mWifiManager.isWifiEnabled()){
				WifiConnectNetWork.initWifiConnect(this, xmlItem.getTitle(), xmlItem.getKey(), xmlItem.getMcad(), xmlItem.getMemberId());
				System_WriteType(WifiConnectActivity.this).putBoolean(Sys_Wifi_Counts, true).commit();
				setWifiHeaderTitle("开始连接WiFi,请稍等...");
			}else{
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				
				if(xmlItem!=null&&xmlItem.getMcad()!=null){
					// Lowercasing both sides makes the BSSID match ignore case, so "AA:BB" equals
					// "aa:bb".
					String xmlBSSID = xmlItem.getMcad().toLowerCase().toString();
					if(wifiInfo==null||wifiInfo.getBSSID()==null||!wifiInfo.getBSSID().toLowerCase().toString().equals(xmlBSSID)){
						WifiConnectNetWork.initWifiConnect(this, xmlItem.getTitle(), xmlItem.getKey(), xmlItem.getMcad(), xmlItem.getMemberId());
						System_WriteType(WifiConnectActivity.this).putBoolean(Sys_Wifi_Counts, true).commit();
						setWifiHeaderTitle("开始连接WiFi,请稍等...");
					}else{
						// Already on this BSSID: only the header changes and the flag is left as
						// it is.
						setWifiHeaderTitle("["+xmlItem.getTitle() + "]已连接,无需再连接");
					}
				}
			}
			
		}else{
			setWifiHeaderTitle("正在连接WiFi,请稍后再试");
		}
	}
	
	public void EndLoopRunTime(){
		
	}
	
	/**
	 * Polls until WiFi and the network are both up; otherwise it fetches at once.
	 */
	private void startReFreshServerWifi(int type){
		boolean netWorkStatus = NetworkListener.isNetworkAvailable(this);
		
		if(!mWifiManager.isWifiEnabled() || !netWorkStatus){
			initNotNetRefresh();
		}else{
			RefreshServerWifi(type);
		}
	}
	
	/**
	 * Cancels any running timer before replacing it. The first tick comes after 2000 ms and then
	 * every 2000 ms. Ticks run on the Timer thread, so they post a message instead of touching
	 * views.
	 */
	private void initNotNetRefresh(){
		mWifiManager.setWifiEnabled(true);
		if(mTimer!=null){
			mTimer.cancel();
		}
		mNotNetTask = new TimerTask() {
			
			@Override
			public void run() {
				mServerHandler.sendEmptyMessage(ThreadNotNetRefresh);
			}
		};
		
		mTimer = new Timer();
		
		mTimer.schedule(mNotNetTask, mNotNetWorkTime, mNotNetWorkTime);
	}
	
	/**
	 * Keeps polling while the network is down. Once it is up, it stops the timer and fetches with
	 * type 2, so the progress dialog is dismissed at the end.
	 */
	private void EndNotNetRefresh(){
		boolean netWorkStatus = NetworkListener.isNetworkAvailable(WifiConnectActivity.this);
		
		if(!mWifiManager.isWifiEnabled() || !netWorkStatus){
			setWifiHeaderTitle("正在获取免费可用WiFi,请稍等");
		}else{
			mNotNetTask.cancel();
			mTimer.cancel();
			RefreshServerWifi(2);
		}
	}
	
	/**
	 * Sys_Wifi_Refresh marks a fetch in flight. The first call sets it and starts the thread. A
	 * second call before RefreshServerWifiByEnd clears the flag instead of fetching again.
	 */
	private void RefreshServerWifi(int type){
		boolean WifiRefresh = System_ReadType(WifiConnectActivity.this).getBoolean(Sys_Wifi_Refresh, false);
		
		if(!WifiRefresh){
			if (!mWifiManager.isWifiEnabled() && mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				mWifiManager.setWifiEnabled(true);
			}
			
			System_WriteType(WifiConnectActivity.this).putBoolean(Sys_Wifi_Refresh, true).commit();

			mServerType = type;
			if(type==0){
				setWifiHeaderTitle("开始扫描WiFi,请稍等...");
			}
				new Thread(){
				
				@Override
				public void run() {
					// The network call runs off the main thread, and its result is handed over
					// through the static field before the message is sent.
					mWifiRefreshJsonArr = ServerWifi.Jstack_All_Wifi(WifiConnectActivity.this,cn.beltalia.util.Constants.getUrl(WifiConnectActivity.this, "/wifi_notice/mtest.php"));
					mServerThread.mServerHandler.sendEmptyMessage(Constants.Server_Thread_Refresh_Wifi);
				}
			}.start();
		}else{
			System_WriteType(WifiConnectActivity.this).putBoolean(Sys_Wifi_Refresh, false).commit();
		}
	}
	
	/**
	 * Server 获取最新的Wifi热点
	 */
	@SuppressLint("DefaultLocale")
	public void RefreshServerWifiByEnd(){
		// Cleared first so that a new fetch can start.
		System_WriteType(WifiConnectActivity.this).putBoolean(Sys_Wifi_Refresh, false).commit();
		
		List<XmlItem> xmlList  = new ArrayList<XmlItem>();
		
		List<ScanResult> wifiList = mWifiManager.getScanResults();
		
		// When nothing was fetched, matching is skipped and the list shows a count of 0.
		if(mWifiRefreshJsonArr!=null){
			XmlUtils.Write_ServerXml_Category(this, mWifiRefreshJsonArr, "ServerWifi.xml");
			try {
				// Each server entry is checked against every scan result. A match needs the scan
				// BSSID to equal mcad, ignoring case, while the device is not connected to that
				// BSSID. getString throws when a key is missing, which ends the loop at the catch
				// and keeps the items matched so far.
				for(int i=0; i<mWifiRefreshJsonArr.length(); i++){
					JSONObject oBjectData = mWifiRefreshJsonArr.getJSONObject(i);
					oBjectData.getString("title"); 
					String mcad = oBjectData.getString("mcad");
					String key = oBjectData.getString("key");
					String memberId = oBjectData.getString("memberId");
					
					for(int j=0; j<wifiList.size(); j++){
						ScanResult sResult = wifiList.get(j);

						WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
						if(mcad!=null){
							if(wifiInfo.getBSSID()==null||!wifiInfo.getBSSID().toLowerCase().toString().equals(mcad.toLowerCase().toString())){
								String sysBSSID = sResult.BSSID.toLowerCase().toString();
								if(sysBSSID.equals(mcad.toLowerCase().toString())){
									XmlItem xml = new XmlItem();
									// The title comes from the scanned SSID; the server's "title"
									// is read above but not kept.
									xml.setTitle(sResult.SSID);
									xml.setMcad(sResult.BSSID);
									xml.setKey(key);
									xml.setMemberId(memberId);
									// Signal levels are stored as positive numbers, so -67 becomes
									// 67.
									xml.setLevel(Math.abs(sResult.level));
									
									xmlList.add(xml);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(xmlList!=null&&xmlList.size()>0){
				// The file is rewritten only when something matched; otherwise the previous
				// ConnectedWifi.xml stays.
				XmlUtils.Write_ConnectedXml(WifiConnectActivity.this, xmlList, "ConnectedWifi.xml");
				
					if(mServerType==1){
						Constants.setEnableWifiNotice(WifiConnectActivity.this,WifiConnectActivity.class);
					}
			}
		}

		if(mServerType==0){
			setWifiHeaderTitle("扫描Wifi成功");
		}else if(mServerType==2 && mWiFiProgress!=null){
			mWiFiProgress.dismiss();
		}
		
		// The counts shown here come from xmlList; RefreshFillListView then reloads the items from
		// ConnectedWifi.xml.
		if(xmlList!=null&&xmlList.size()>0){
			mWifiConnectListView.setVisibility(View.VISIBLE);
			
			mWifiConnectCount.setText(wifiConnectCount(xmlList.size()));
			mWifiConnectNum.setText(wifiConnectEnableNum(xmlList.size()));
			
			RefreshFillListView();
		}else{
			mWifiConnectListView.setVisibility(View.GONE);
			
			mWifiConnectCount.setText(wifiConnectCount(0));
			mWifiConnectNum.setText(wifiConnectEnableNum(0));
		}
	}

	
	private void RefreshFillListView(){
		// The first call builds the adapter and the click listener; later calls pass the file
		// contents to AppendData.
		if(mWifiAdapter==null){
			List<XmlItem> itemList = Read_Read_LocalXmls(WifiConnectActivity.this, "ConnectedWifi.xml");
			
			if(itemList!=null&&itemList.size()>0){
				mWifiConnectListView.setVisibility(View.VISIBLE);
				
				mWifiConnectCount.setText(wifiConnectCount(itemList.size()));
				mWifiConnectNum.setText(wifiConnectEnableNum(itemList.size()));
			}
			
			mWifiAdapter = new WifiConnectAdapter(this);
			mWifiAdapter.setFillData(itemList);
			mWifiConnectListView.setAdapter(mWifiAdapter);
			mWifiConnectListView.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					XmlItem xmlItem = (XmlItem) mWifiAdapter.getItem(position);
					itemConnectWifi(xmlItem);
				}
			});
		}else{
			List<XmlItem> itemList = Read_Read_LocalXmls(WifiConnectActivity.this, "ConnectedWifi.xml");
			if(itemList.size()>0){
				mWifiConnectListView.setVisibility(View.VISIBLE);
				
				mWifiConnectCount.setText(wifiConnectCount(itemList.size()));
				mWifiConnectNum.setText(wifiConnectEnableNum(itemList.size()));
				mWifiAdapter.AppendData(itemList);
			}
		}
	}
	
	/**
	 * 启动重新扫描广播
	 */
	private void initRefreshWifiConnect(){
		mBroadType = 1;		//设定广波为ReStartScanBroad
		
		// The broadcast from this scan goes to ReStartScanWifi.
		mWifiManager.startScan();
	}
	
	/**
	 * Starts a type-0 fetch only when no connection attempt and no fetch are pending; otherwise it
	 * only updates the header.
	 */
	private void ReStartScanWifi(){
		boolean wifiCounts = System_ReadType(WifiConnectActivity.this).getBoolean(Sys_Wifi_Counts, false);
		
		if(!wifiCounts){
			boolean WifiRefresh = System_ReadType(WifiConnectActivity.this).getBoolean(Sys_Wifi_Refresh, false);
			if(!WifiRefresh){
				startReFreshServerWifi(0);
			}else{
				setWifiHeaderTitle("正在扫描WiFi...");
			}
		}else{
			setWifiHeaderTitle("正在连接WiFi,稍后再扫描");
		}
	}
	
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new intent. Any non-null "EnableWifi" extra reruns
		// listViewData, just as processExtraData does on creation.
		setIntent(intent);
		String enableWifi = getIntent().getStringExtra("EnableWifi");
		
		if(enableWifi!=null){
			listViewData();
		}
		
		super.onNewIntent(intent);
	}
	
	private void processExtraData() {
		String enableWifi = getIntent().getStringExtra("EnableWifi");
		
		if(enableWifi!=null){
			listViewData();
		}
	}
	
	class WiFiReceiver extends BroadcastReceiver{  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){  
                // Worked trace for branch 0, with mStartScan starting at 0. The first result
                // rescans and makes it 1, and the second rescans and makes it 2. The third result
                // sets it to -1, fetches, and the += 1 brings it back to 0.
                switch (mBroadType) {
				case 0:		//startScanBroad
					if(mStartScan==2){
						mStartScan = -1;
						startReFreshServerWifi(2);		//启运整个wifi获取
					}else{
						// The scan results are fetched and discarded before the next scan starts.
						mWifiManager.getScanResults();  
						mWifiManager.startScan();  
	                }
					mStartScan+=1;
					break;
				case 1:		//ReStartScanBroad
					ReStartScanWifi();
					break;
				}
            }  
        }  
    }  
}
