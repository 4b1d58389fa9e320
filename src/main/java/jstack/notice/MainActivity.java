/*
 * Shows the main layout and sets up WifiNotication on creation: task time 1, notification setup,
 * then a date check. Each resume registers a WifiItem listener whose callback does nothing.
 */
package jstack.notice;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class MainActivity extends ActionBarActivity {

	private static String mMemberId = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
	    WifiNotication.setTastTime(1);
	    WifiNotication.initNotication(this);
	    WifiNotication.CheckDateClose(this, true);
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so the listener is set again each time the activity returns.
		WifiNotication.setWifiInfoListener(new WifiNotication.IWifiProcess() {
			
			@Override
			public void WifiItem(int result, int memberId, boolean wifiStatus) {
				
			}
		});
	}
}
