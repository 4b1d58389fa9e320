/*
 * Reads the Wi-Fi manager's latest scan results and either returns them whole or checks whether
 * any result's BSSID equals a given string, ignoring case. Neither method starts a new scan.
 */
package jstack.notice.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiConnect {
	public static List<ScanResult> WifiList(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getScanResults();
	}
	
	 
		@SuppressLint("DefaultLocale") public static boolean RefreshWifiList(Context context,WifiManager wm,String serverTitle) {
			boolean SSIDisExist=false;
			// A null manager gives false. Otherwise every result is checked, even after a match,
			// and serverTitle is compared against each result's BSSID, not its SSID.
			if(wm!=null){
				List<ScanResult> wifiList = wm.getScanResults();
				for (int i = 0; i < wifiList.size(); i++) {
					ScanResult sResult = wifiList.get(i);
					String sRssid=sResult.BSSID.toLowerCase().toString();
					String serTitle=serverTitle.toLowerCase().toString();
					if(sRssid.equals(serTitle)){
						SSIDisExist=true;
					}
				}
				return  SSIDisExist;
			}else{
				return  SSIDisExist;
			}
	}
}
