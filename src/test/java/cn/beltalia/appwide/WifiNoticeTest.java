/*
 * Checks the Wi-Fi notice module from a scan to a reported connection. The shadow WifiManager is
 * given two scan results and a current network. Starting the module's MainActivity should then
 * raise one notification. Tapping it opens WifiConnectActivity, listing only the partner hotspot.
 * Tapping that row enables a network with the expected key. The test then switches the connection
 * and fetches the portal URL itself. After that the list screen must close, and WifiNotication
 * must report the member id and a connected state.
 */
package cn.beltalia.appwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import cn.beltalia.BackendRule;
import cn.beltalia.R;
import jstack.notice.MainActivity;
import jstack.notice.WifiConnectActivity;
import jstack.notice.WifiNotication;
import jstack.notice.global.Common;

/** The Wi-Fi notice module, started by its own MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WifiNoticeTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * WifiNotication keeps a static repeating task; cancelling it after each test keeps it from
	 * firing into later tests.
	 */
	@After
	public void stopScanTimer() {
		if (WifiNotication.mLoopRunTask != null) {
			WifiNotication.mLoopRunTask.cancel();
		}
	}

	/**
	 * Builds the connection info the shadow WifiManager reports, from an SSID and a BSSID; the MAC
	 * address is fixed.
	 */
	private static WifiInfo connection(String ssid, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setMacAddress("02:1a:11:f0:00:01");
		return info;
	}

	@Test
	public void partnerHotspotInScanBringsNoticeThenConnectsAndReportsMember() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		// around the device: the stand-in's partner 00:11:22:33:44:55 and a stranger; it is on its home network
		wifi.setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("顺德人家-Free", "00:11:22:33:44:55", "[WPA2-PSK]", -45, 2412),
				ShadowScanResult.newInstance("邻居家", "12:34:56:78:9a:bc", "[WPA2-PSK]", -70, 2437)));
		// The device is on a different network at first, so the partner hotspot counts as nearby
		// rather than joined.
		wifi.setConnectionInfo(connection("\"home\"", "aa:bb:cc:dd:ee:ff"));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101a8c0;
		wifi.setDhcpInfo(dhcp);

		Robolectric.buildActivity(MainActivity.class).setup();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notice, even though two networks were scanned.
		assertTrue(backend.waitFor(() -> shadowOf(nm).size() == 1));
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("附近有免费WiFi，点击连接", notice.tickerText);
		// The custom layout is inflated from its RemoteViews to read the time field, expected as
		// HH:mm.
		TextView time = notice.contentView.apply(app, null).findViewById(R.id.wifi_notifi_time);
		assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d"));

		// Firing the notification's PendingIntent is what opens the list screen.
		notice.contentIntent.send();
		WifiConnectActivity list = backend.next(WifiConnectActivity.class);
		ListView rows = list.findViewById(R.id.wifi_connect_listview);
		assertTrue(backend.waitFor(() -> rows.getAdapter() != null));
		// The stranger network is left out; only the partner row is listed.
		assertEquals(1, rows.getAdapter().getCount());
		TextView name = rows.getAdapter().getView(0, null, rows).findViewById(R.id.wifi_listitem_name);
		assertEquals("顺德人家-Free", name.getText().toString());
		assertEquals("附近有1个免费WiFi", ((TextView) list.findViewById(R.id.wifi_connect_count)).getText().toString());

		shadowOf(rows).performItemClick(0);
		// The first element of getLastEnabledNetwork is the network id, used to look up the
		// configuration the app added.
		WifiConfiguration joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		assertEquals("\"12345678\"", joined.preSharedKey);
		// the radio joins the hotspot; the portal page the app opens in its hidden WebView is loaded
		// here, as Robolectric's WebView fetches nothing
		WifiInfo partner = connection("\"顺德人家-Free\"", "00:11:22:33:44:55");
		wifi.setConnectionInfo(partner);
		try (InputStream page = new URL(Common.RouterToUrl("192.168.1.1", partner.getMacAddress(), partner.getBSSID())).openStream()) {
			page.readAllBytes();
		}
		// The list screen closes once the join is recorded, with its count label turned into a
		// connected message.
		assertTrue(backend.waitFor(list::isFinishing));
		assertEquals("已连接到[顺德人家-Free]", ((TextView) list.findViewById(R.id.wifi_connect_count)).getText().toString());
		assertEquals(1, WifiNotication.getMemberId(app));
		assertTrue(WifiNotication.WiFiConnected(app));
	}
}
