/*
 * Answers each portal page by name: lists the hotspots, records a sign-in as a lowercased,
 * order-free device and hotspot pair, and reports that pair as "1" or "0"; unknown pages get "0".
 */
package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the server of the jstack.notice Wi-Fi module (…/wifi_notice/*.php), which can't be
 * had: the partner hotspots, the captive-portal sign-in and the status poll that follows it.
 */
public class WifiNotice {

	public String answer(Call c, String file) {
		Store s = c.store;
		if ("mtest.php".equals(file)) {
			List<Row> out = new ArrayList<Row>();
			for (Row w : s.wifi) {
				out.add(Row.of("title", w.s("title"), "mcad", w.s("mcad"), "key", w.s("key"), "memberId", w.s("memberId")));
			}
			return BackendServer.GSON.toJson(out);
		}
		if ("autoauth.php".equals(file)) {
			// the portal page the module opens hidden: signs the device (mac) in at the hotspot (mcad)
			if (hotspot(s, c.p("mcad")) == null || c.p("mac").isEmpty()) {
				return "<html><body>认证失败</body></html>";
			}
			s.wifiAuth.add(pair(c.p("mac"), c.p("mcad")));
			return "<html><body>认证成功，欢迎使用" + hotspot(s, c.p("mcad")).s("title") + "</body></html>";
		}
		if ("get_status.php".equals(file)) {
			// the callers put device and hotspot under either name, so the pair is looked up both ways
			return s.wifiAuth.contains(pair(c.p("mac"), c.p("mcad"))) ? "1" : "0";
		}
		return "0";
	}

	private static Row hotspot(Store s, String bssid) {
		for (Row w : s.wifi) {
			if (w.s("mcad").equalsIgnoreCase(bssid)) {
				return w;
			}
		}
		return null;
	}

	private static String pair(String a, String b) {
		a = a.toLowerCase();
		b = b.toLowerCase();
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}
}
