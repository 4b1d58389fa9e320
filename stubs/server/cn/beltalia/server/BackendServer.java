package cn.beltalia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's backend, which can't be had (a PHP server answering
 * /index.php/&lt;Controller&gt;/&lt;action&gt;). Runs on the JDK's HTTP server on 127.0.0.1 with its state in
 * a {@link Store}; query, form and multipart fields are merged; the answer is always HTTP 200 with a
 * bare JSON payload, a bare numeric code or raw text. It also serves the pictures named in its data,
 * uploaded files, the update APK, share pages, invited restaurants' mobile pages and the Wi-Fi notice
 * module's server (/wifi_notice/).
 * Tests start it in-process; {@link #main} starts it alone.
 */
public class BackendServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService executor;
	private final Store store;
	private final Map<String, Object> controllers = new HashMap<String, Object>();
	private final WifiNotice wifiNotice = new WifiNotice();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private boolean verbose;

	private BackendServer(int port) throws IOException {
		store = Store.load();
		for (Object c : new Object[] { new User133(), new MsyUser(), new ModifyData133(), new GetData133(),
				new GetData146(), new Recommend(), new ADGetData(), new Column(), new News(), new Gifts(),
				new Coupon133(), new Feedback(), new Card(), new Deposit(), new WSOrdersCancel(), new Member(),
				new Share133(), new Version(), new Tandian(), new MsyTeam() }) {
			controllers.put(c.getClass().getSimpleName(), c);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the stand-in on 127.0.0.1 (port 0 picks a free port). */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Standalone: java cn.beltalia.server.BackendServer [port] (default 8080). */
	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.verbose = true;
		System.out.println("后端替身已启动: " + server.baseUrl());
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, Call.Upload> files = new HashMap<String, Call.Upload>();
			parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
			readBody(ex, params, files);
			if (verbose) {
				System.out.println(ex.getRequestMethod() + " " + path + " " + params.keySet());
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + http.getAddress().getPort();
			}
			int i;
			if ((i = path.indexOf("/index.php/")) >= 0) {
				Call c = new Call(store, "http://" + host + path.substring(0, i), params, files);
				String[] parts = path.substring(i + "/index.php/".length()).split("/");
				api(ex, c, parts[0], parts.length > 1 ? parts[1] : "");
			} else if ((i = path.indexOf("/img/")) >= 0) {
				send(ex, 200, "image/png", picture(path.substring(i + 5)));
			} else if ((i = path.indexOf("/upload/")) >= 0 && store.uploads.containsKey(path.substring(i))) {
				Call.Upload f = store.uploads.get(path.substring(i));
				send(ex, 200, f.contentType == null ? "application/octet-stream" : f.contentType, f.data);
			} else if ((i = path.indexOf("/wifi_notice/")) >= 0) {
				Call c = new Call(store, "http://" + host + path.substring(0, i), params, files);
				String body;
				synchronized (store) {
					body = wifiNotice.answer(c, path.substring(i + "/wifi_notice/".length()));
				}
				send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/Public/app/app.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (path.endsWith("/loginscreen/index.php")) {
				String page;
				synchronized (store) {
					page = invitePage(store.restaurant(params.get("memberId")));
				}
				send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/share.html")) {
				String page;
				synchronized (store) {
					page = Share133.page(new Call(store, "http://" + host, params, files));
				}
				send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else {
				System.out.println("后端替身: 未知路径 " + path);
				send(ex, 404, "text/plain", "404".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, Call c, String controller, String action) throws Exception {
		Object ctrl = controllers.get(controller);
		Method m = null;
		if (ctrl != null) {
			try {
				m = ctrl.getClass().getMethod(action, Call.class);
			} catch (NoSuchMethodException e) {
				m = null;
			}
		}
		if (m == null) {
			System.out.println("后端替身: 未知接口 " + controller + "/" + action);
			send(ex, 404, "text/plain", "404".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object out;
		synchronized (store) {
			try {
				out = m.invoke(ctrl, c);
			} catch (InvocationTargetException e) {
				throw (Exception) e.getCause();
			}
		}
		String body = out instanceof String || out instanceof Number ? String.valueOf(out) : GSON.toJson(out);
		if (verbose) {
			System.out.println("  -> " + (body.length() > 200 ? body.substring(0, 200) + "..." : body));
		}
		boolean json = body.startsWith("[") || body.startsWith("{");
		send(ex, 200, (json ? "application/json" : "text/html") + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, Call.Upload> files)
			throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		byte[] body = buf.toByteArray();
		if (body.length == 0) {
			return;
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).trim();
			if (boundary.startsWith("\"")) {
				boundary = boundary.substring(1, boundary.length() - 1);
			}
			parseMultipart(body, boundary, params, files);
		} else {
			// Any other body is read as URL-encoded fields, whereas PHP fills $_POST only for
			// application/x-www-form-urlencoded and multipart/form-data bodies.
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	static void parseUrlEncoded(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				// A repeated key keeps only its last value, and a name such as a[] stays as
				// written, whereas PHP gathers such fields into an array.
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				params.put(k, v);
			}
		}
	}

	static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, Call.Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			String ctype = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					ctype = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (filename != null) {
					files.put(name, new Call.Upload(filename, ctype, data));
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The mobile site of an invited restaurant (WebPageActivity, ?memberId=res_id). */
	static String invitePage(Row res) {
		if (res == null) {
			return "<html><body><p>美食易</p></body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + res.s("res_name") + "</title></head><body><h3>"
				+ res.s("res_name") + "</h3><p>" + res.s("res_kh") + "</p>" + res.s("res_desc") + "<p>地址：" + res.s("res_address")
				+ "</p><p>电话：" + res.s("res_tel") + "</p></body></html>";
	}

	// ------------------------------------------------------------------ pictures and files

	/** A plain one-colour PNG per picture name, the colour taken from the name. */
	private synchronized byte[] picture(String file) throws IOException {
		byte[] png = pictures.get(file);
		if (png == null) {
			png = solidPng(200, 150, file.hashCode());
			pictures.put(file, png);
		}
		return png;
	}

	static byte[] solidPng(int w, int h, int seed) throws IOException {
		int r = 90 + (seed & 0x7f), g = 90 + ((seed >> 7) & 0x7f), b = 90 + ((seed >> 14) & 0x7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) r;
				raw[p++] = (byte) g;
				raw[p++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h);
		ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** The update download: a placeholder archive named like the app's APK. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(buf);
		zip.putNextEntry(new ZipEntry("README.txt"));
		zip.write(("美食易 " + store.version.s("version") + " (后端替身提供的占位安装包)").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return buf.toByteArray();
	}
}
