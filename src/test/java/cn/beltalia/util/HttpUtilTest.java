package cn.beltalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.beltalia.bean.SubjectBean;
import cn.beltalia.impl.HttpListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * HttpUtil against a local server: what it requests and what it hands to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private HttpServer server;
	private String base;
	private Activity activity;
	private AQuery aQuery;
	/** last request seen by the server: method, raw query, content type, body */
	private volatile String method, query, contentType, body;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				// The whole body is read before answering, so it is complete when the test reads
				// it.
				in.transferTo(buf);
			}
			method = exchange.getRequestMethod();
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = buf.toString("UTF-8");
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/slow")) {
				try {
					// Holds /slow open long enough for the abort test to cancel the request while
					// it is still waiting. An interrupted sleep just ends early.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			}
			// Only /json gets JSON. /code, /slow and any other path get the bare "40001".
			byte[] out = (path.equals("/json") ? "[{\"id\":\"7\",\"title\":\"新品\"}]" : "40001")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				// A write error is ignored because an aborted client closes the connection before
				// the reply is sent.
				os.write(out);
			} catch (java.io.IOException e) {
				// the client went away (aborted request)
			}
		});
		server.start();
		// Built from the port actually bound, since it is chosen anew for each test.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		aQuery = new AQuery(activity);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static class Result<T> implements HttpListener<T> {
		/**
		 * Read in the waitFor loop while the callback sets them.
		 */
		volatile boolean done, aborted;
		String url, json;
		T object;
		int code;
		AjaxCallback<?> cb;

		@Override
		public void initAjaxCallback(AjaxCallback<?> cb) {
			// HttpUtil hands over its AjaxCallback here, so a test can register it with
			// CallbackManager and abort it.
			this.cb = cb;
		}

		@Override
		public void callback(String url, String json, T object, AjaxStatus status) {
			this.url = url;
			this.json = json;
			this.object = object;
			// The status code is kept; it is 200 on success and AjaxStatus.NETWORK_ERROR when no
			// connection can be made.
			this.code = status.getCode();
			done = true;
		}

		@Override
		public void abort() {
			// Only sets the flag. The abort test expects callback to arrive as well, with done set
			// and no body.
			aborted = true;
		}
	}

	private static void waitFor(Result<?> r) throws InterruptedException {
		// At most 750 rounds of 20 ms, about 15 seconds. Each round runs the tasks queued on the
		// main looper, which is where the callback is delivered in this test.
		for (int i = 0; i < 750 && !r.done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no callback", r.done);
	}

	private <T> HttpUtil<T> http(TypeToken<T> type, Result<T> r) {
		HttpUtil<T> httpUtil = new HttpUtil<T>(aQuery, type.getType());
		// setOnHttpListener returns the HttpUtil itself, so callers can chain get or post onto it.
		return httpUtil.setOnHttpListener(r);
	}

	@Test
	public void getRequestsCompleteUrlAndParsesJsonOrLeavesBareCode() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", 2);
		params.put("city", "佛 山");
		// A null-valued parameter is left out of the URL entirely.
		params.put("absent", null);
		TypeToken<LinkedList<SubjectBean>> type = new TypeToken<LinkedList<SubjectBean>>() {
		};
		Result<LinkedList<SubjectBean>> r = new Result<LinkedList<SubjectBean>>();
		http(type, r).get(base + "/json", params);
		waitFor(r);
		// Builds the same URL that get sends, without making a request.
		String complete = new HttpUtil<Object>(activity).getCompleteURL(base + "/json", params);
		// Values are percent-encoded as UTF-8 and a space becomes '+'.
		assertEquals(base + "/json?city=%E4%BD%9B+%E5%B1%B1&page=2", complete);
		assertEquals("GET", method);
		assertEquals("city=%E4%BD%9B+%E5%B1%B1&page=2", query);
		// the callback's url is the cache key callers read back with getCompleteURL
		assertEquals(complete, r.url);
		assertEquals(200, r.code);
		assertEquals("新品", r.object.get(0).getTitle());

		// a bare code: no object, the raw body for ErrorCode
		Result<LinkedList<SubjectBean>> code = new Result<LinkedList<SubjectBean>>();
		// With null params, no '?' is appended to the URL.
		http(type, code).get(base + "/code", null);
		waitFor(code);
		assertEquals(base + "/code", code.url);
		assertEquals("40001", code.json);
		// A body that is not JSON leaves the object null and the raw text in json.
		assertNull(code.object);
	}

	@Test
	public void postSendsFormOrMultipartWithFile() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", "13800000000");
		params.put("tag", 1);
		Result<Object> r = new Result<Object>();
		http(new TypeToken<Object>() {
		}, r).post(base + "/code", params);
		waitFor(r);
		assertEquals("POST", method);
		// A plain post is sent URL-encoded, with every parameter in the body and none in the
		// query.
		assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
		assertTrue(body, body.contains("phone=13800000000") && body.contains("tag=1"));
		assertEquals(base + "/code", r.url);
		assertNull(r.object);

		File file = new File(activity.getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
		}
		params.put("avatar", file);
		Result<Object> upload = new Result<Object>();
		http(new TypeToken<Object>() {
		}, upload).post(base + "/code", params, true);
		waitFor(upload);
		assertTrue(contentType, contentType.startsWith("multipart/form-data"));
		assertTrue(body, body.contains("name=\"avatar\"") && body.contains("PNGDATA") && body.contains("13800000000"));
	}

	@Test
	public void networkErrorAndAbortGiveNoBody() throws Exception {
		Result<Object> abort = new Result<Object>();
		http(new TypeToken<Object>() {
		}, abort).post(base + "/slow", new HashMap<String, Object>());
		// what the callers' DismissListeners do: abort the group the request was added to
		CallbackManager.getInstance(activity).add(abort.cb, -103);
		// Gives the request 300 ms to reach the server, which holds /slow for 1.5 seconds, so the
		// abort cancels a request that is in flight.
		Thread.sleep(300);
		CallbackManager.getInstance(activity).abort(-103);
		waitFor(abort);
		assertTrue(abort.aborted);
		// The aborted request still calls back, but with no body and no object.
		assertNull(abort.json);
		assertNull(abort.object);

		// With the server stopped, the next request cannot connect, and the callback carries
		// NETWORK_ERROR with no body.
		server.stop(0);
		Result<Object> r = new Result<Object>();
		http(new TypeToken<Object>() {
		}, r).get(base + "/json", null);
		waitFor(r);
		assertEquals(AjaxStatus.NETWORK_ERROR, r.code);
		assertNull(r.json);
		assertNull(r.object);
	}
}
