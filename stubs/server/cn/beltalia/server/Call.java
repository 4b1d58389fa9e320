package cn.beltalia.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's backend, which can't be had: one request to the stand-in, with the query,
 * form and multipart fields merged (the way the backend read them) and the base URL the app used,
 * from which absolute picture URLs are built.
 */
public class Call {

	public final Store store;
	/** http://host[:port][/prefix], everything before /index.php */
	public final String base;
	public final Map<String, String> params;
	public final Map<String, Upload> files;

	public Call(Store store, String base, Map<String, String> params, Map<String, Upload> files) {
		this.store = store;
		this.base = base;
		this.params = params != null ? params : new HashMap<String, String>();
		this.files = files != null ? files : new HashMap<String, Upload>();
	}

	/** A parameter as trimmed text; absent and the text "null" give "". */
	public String p(String name) {
		String v = params.get(name);
		if (v == null || "null".equals(v.trim())) {
			return "";
		}
		return v.trim();
	}

	public int pi(String name, int def) {
		try {
			return Integer.parseInt(p(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double pd(String name) {
		return Row.toDouble(p(name));
	}

	/** The current_page parameter, 1-based. */
	public int page() {
		return Math.max(1, pi("current_page", 1));
	}

	/** Absolute URL of a placeholder picture served by the stand-in itself. */
	public String img(String name) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		return base + "/img/" + name + ".png";
	}

	public String url(String path) {
		return base + path;
	}

	/** A file part of a multipart request. */
	public static class Upload {
		public final String filename;
		public final String contentType;
		public final byte[] data;

		public Upload(String filename, String contentType, byte[] data) {
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}
}
