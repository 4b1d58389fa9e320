/*
 * Checks the JSON cache that the lists read back by request URL, including its separate temporary
 * area, and checks that Constants.getUrl builds every request URL from the key_post_url setting,
 * read again on each call.
 */
package cn.beltalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.beltalia.bean.RestaurantInfo;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The JSON cache the lists fall back on, and the server-URL setting every request is built from.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAndSettingsTest {

	@Test
	@SuppressWarnings("unchecked")
	public void cacheRoundTripByUrlKey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String key = "http://127.0.0.1/index.php/GetData133/getRes?current_page=1&sort=0";
		// An absent key gives null, not an empty string.
		assertNull(CacheUtil.getJsonCache(app, key));
		CacheUtil.setJsonCache(app, key, "[{\"res_name\":\"粤菜馆\"},{\"total\":\"1\"}]");
		assertEquals("[{\"res_name\":\"粤菜馆\"},{\"total\":\"1\"}]", CacheUtil.getJsonCache(app, key));
		// The overload with an int argument returns the cached text parsed into beans, here a list
		// whose first entry is the restaurant's name.
		LinkedList<RestaurantInfo> list = (LinkedList<RestaurantInfo>) CacheUtil.getJsonCache(0, app, key);
		assertEquals("粤菜馆", list.get(0).getRes_name());

		// the temporary area (dish pages) is separate and can be removed entry by entry
		assertNull(CacheUtil.getTemporaryJsonCache(app, key));
		CacheUtil.setTemporaryJsonCache(app, key, "[]");
		assertEquals("[]", CacheUtil.getTemporaryJsonCache(app, key));
		// With true, only the temporary entry is removed. The normal cache under the same key
		// keeps its text, as the next two checks show.
		CacheUtil.remove(app, key, true);
		assertNull(CacheUtil.getTemporaryJsonCache(app, key));
		assertEquals("[{\"res_name\":\"粤菜馆\"},{\"total\":\"1\"}]", CacheUtil.getJsonCache(app, key));
	}

	@Test
	public void getUrlReadsTheServerSettingEachCall() {
		Application app = RuntimeEnvironment.getApplication();
		// With no key_post_url stored, a built-in base is used and the path is appended unchanged.
		assertEquals("https://app.example/test/api/index.php/User133/sendCode",
				Constants.getUrl(app, "/index.php/User133/sendCode"));
		PreferencesUtil.getInstance(app).setValue("key_post_url", "http://127.0.0.1:8080");
		// The new setting takes effect on the very next call, so nothing caches the base.
		assertEquals("http://127.0.0.1:8080/index.php/MsyUser/login", Constants.getUrl(app, "/index.php/MsyUser/login"));
		// callers pass BNaviModuleManager.getActivity(), which may be null
		assertEquals("http://127.0.0.1:8080/avatar/1.png", Constants.getUrl(null, "/avatar/1.png"));
	}
}
