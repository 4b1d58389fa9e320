package jstack.notice.server;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * WiFi通知服务器的请求，在工作线程里调用，失败时返回null
 */
public class ServerWifi {
	
	/**
	 * 合作热点列表 [{title, mcad, key, memberId}]
	 */
	public static JSONArray Jstack_All_Wifi(Activity act,String url){
		String result=httpGet(url);
		if(result==null){
			return null;
		}
		try {
			return new JSONArray(result.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 路由认证状态，url已带mcad和mac，"1"为已认证
	 */
	public static String Jstack_Router_Request(Activity act,String url,String mac,String bssid){
		String result=httpGet(url);
		return result==null?null:result.trim();
	}
	
	private static String httpGet(String url){
		HttpURLConnection conn=null;
		try {
			conn=(HttpURLConnection)new URL(url).openConnection();
			if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK){
				return null;
			}
			InputStream is=conn.getInputStream();
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			int len;
			while((len=is.read(buffer))!=-1){
				out.write(buffer, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
}
