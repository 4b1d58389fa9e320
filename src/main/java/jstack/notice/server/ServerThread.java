/*
 * Routes handler messages to the stored WifiConnectActivity: the refresh code calls
 * RefreshServerWifiByEnd and the restart code calls EndLoopRunTime. The activity is held
 * statically, so every instance acts on the one passed most recently, and that one must be a
 * WifiConnectActivity.
 */
package jstack.notice.server;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import jstack.notice.WifiConnectActivity;
import jstack.notice.utils.Constants;

public class ServerThread{
	private static Activity mActivity=null;
	
	public ServerThread(Activity act){
		mActivity=act;
		
	}
	public Handler mServerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.Server_Thread_Refresh_Wifi:
				((WifiConnectActivity)mActivity).RefreshServerWifiByEnd();
			break;
			case Constants.Server_Thread_ReStart_Notice:
				((WifiConnectActivity)mActivity).EndLoopRunTime();
			break;
			}
		}

	};
	
	

}
