/*
 * Holds the preference key names and static helpers for the app's default SharedPreferences, app
 * package and version info, date strings, IPv4 formatting and server URLs. Every read and write
 * goes through System_ReadType and System_WriteType, so all keys share one preference file; writes
 * call commit, which saves synchronously.
 */
package jstack.notice.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Common 
{
    //最新更新版本
    public static int Sys_Older_Version = 0;
    public static int Sys_Current_Version = 1;
    
    /**
     * Key names in the default preference file; changing a string leaves values saved under the
     * old name unread.
     */
    public static String Sys_Upgrade_Version = "UpgradeVersion";
    public static String Sys_First_Load = "First_Load";
    public static String Sys_Wifi_MemberId = "WifiMemberId";
    public static String Sys_Wifi_Connected = "WifiConnected";

    public static String Sys_IsDate_Close = "WifiDateClose";
    public static String Sys_Clicked_WiFi = "ClcickedWiFi";
    public static String Sys_Current_Date= "CurrentDate";
    
    public static String Sys_Wifi_Counts= "WifiCounts";
    public static String Sys_Wifi_Refresh= "WifiRefresh";    
    
    
    public static void returnResultActivity(Activity activity,String cusName,String strTxt)
    {
    	Intent result = new Intent();
    	result.putExtra(cusName, strTxt);
    	activity.setResult(Activity.RESULT_OK, result);
    	activity.finish();
    }
    
	/**
	 *APP Package Name
	 *@param context，class runtime environment
	 *@return the current app package name
	*/
	public static String getAppPackageName(Context context)
	{
		return context.getPackageName();
	}
	
	/**
	 *Version Name
	 *get the output the first parameter is the operating environment,
	 * The second parameter is 0, which represents get app version information package name
	 * Returns getPackageInfo.versionName, or "" if the package is not found.
	*/
	public static String getVersionName(Context context)  
	{
		 String pkName = "";    
	     try 
	     {
	    	 // Flag 0 asks for no extra package details; only versionName is used.
	    	 pkName = context.getPackageManager().getPackageInfo(getAppPackageName(context), 0).versionName;
	     } 
	     catch (PackageManager.NameNotFoundException e) 
	     {
	         e.printStackTrace();
	     }    
	     return pkName;
	}
	
	/**
	 *@param context，the class runtime environment
	 *get the output the first parameter is the operating environment,
	 * The second parameter is 0, which represents get app version information package name
	 * Returns getPackageInfo.versionCode, or 0 if the package is not found.
	 */
	public static int getVersionCode(Context context) 
	{  
	     int pkCode = 0;    
	     try 
	     {
	    	 // Same lookup as getVersionName, but reads versionCode; both fall back on
	    	 // NameNotFoundException.
	    	 pkCode = context.getPackageManager().getPackageInfo(getAppPackageName(context), 0).versionCode;
	     } 
	     catch (PackageManager.NameNotFoundException e) 
	     {
	         e.printStackTrace();
	     }    
	     return pkCode;
	}
	
	public static int AppResourceFile(Context context,String str,String file)
	{
		// Resolves a resource id from a name (file) and type (str) in this app's package;
		// getIdentifier returns 0 when nothing matches.
		return context.getResources().getIdentifier(file, str, getAppPackageName(context));
	}
	
	//索引方式
	public static SharedPreferences System_ReadType(Context context)  
	{
		SharedPreferences readPreferences;
		readPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return readPreferences;
	}
	//修改方式
	public static SharedPreferences.Editor System_WriteType(Context context) 
	{
		SharedPreferences.Editor writePreferences;
		writePreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
	    return writePreferences;
	}
	
	public static int getUgVersion(Context context)
	{
		return Common.System_ReadType(context).getInt(Common.Sys_Upgrade_Version,0);
	}
	
	//PreferenceManager index
	public static void SaveUpgradeVersion(Context context,int Ugversion)
	{
		Common.System_WriteType(context).putInt(Common.Sys_Upgrade_Version,Ugversion).commit();
	}

    public static boolean getFirstLoad(Context context)
    {
    	return Common.System_ReadType(context).getBoolean(Common.Sys_First_Load, false);
    }
    
    public static void SaveFirstLoad(Context context,boolean First)
    {
    	Common.System_WriteType(context).putBoolean(Common.Sys_First_Load,First).commit();
    }
    
    public static void SaveMemberId(Context context,String MemberId)
    {
    	int num = 0;
    	// The literal "false" is stored as 0; any other value goes through Integer.parseInt, which
    	// throws NumberFormatException for non-numeric text.
    	if(!MemberId.equals("false"))
    	{
    		num = Integer.parseInt(MemberId);
    	}
    	
    	Common.System_WriteType(context).putInt(Common.Sys_Wifi_MemberId, num).commit();
    }
    
    public static void SaveWifiConnected(Context context,boolean Connected)
    {
    	Common.System_WriteType(context).putBoolean(Common.Sys_Wifi_Connected, Connected).commit();
    }  
    
    //save the date
    public static void saveCurrentDate(Context context)
    {
    	// Stores today as yyyy-MM-dd, the same pattern the once-per-day check compares against.
    	Common.System_WriteType(context).putString(Common.Sys_Current_Date, Common.getDate("yyyy-MM-dd")).commit();
    }
    
    //save whether the WiFi notice was clicked
    public static void saveClickedWiFi(Context context,boolean connected)
    {
    	Common.System_WriteType(context).putBoolean(Common.Sys_Clicked_WiFi, connected).commit();
    }
    
    //get the date
    public static String getDate(String DateFormat)
    {
    	// Formats the current time with the device's default locale and time zone, so the day
    	// changes at local midnight.
    	SimpleDateFormat sDateFormat = new SimpleDateFormat(DateFormat);       
    	return sDateFormat.format(new Date());
    }
    
    public static String intToIp(int i) 
    {
        // Reads the lowest byte as the first octet, e.g. 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF ) + "." +    
              ((i >> 8 ) & 0xFF) + "." +    
              ((i >> 16 ) & 0xFF) + "." +       
               ( i >> 24 & 0xFF) ;
    }
    
    public static String intReplaceToIp(int i) 
    {
        // Keeps the first three octets and always ends in 1, e.g. 0x6401A8C0 gives 192.168.1.1.
        return (i & 0xFF ) + "." +    
              ((i >> 8 ) & 0xFF) + "." +    
              ((i >> 16 ) & 0xFF) + "." +       
               (1);
    }

    public static String RouterToUrl(String ipAddr,String mac,String bssid)
    {
    	// The three values are appended as-is, without URL encoding.
    	return cn.beltalia.util.Constants.getUrl(null, "/wifi_notice/autoauth.php") + "?address=" + ipAddr + "&mac=" + mac + "&mcad=" + bssid;
    }
    
    public static String RouterToRequest(String mac,String bssid)
    {
    	return "http://www.notice.example/wifi_notice/get_status.php" + "?mcad=" + mac + "&mac=" + bssid;
    }
}
