package cn.beltalia.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend, which can't be had: one record of the stand-in's store (a seed
 * record or an answer object), kept as an ordered map so that gson writes it as the JSON the app
 * parses.
 */
public class Row extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static Row of(Object... keyValues) {
		Row r = new Row();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			r.put((String) keyValues[i], keyValues[i + 1]);
		}
		return r;
	}

	/** The value as text, "" when absent. */
	public String s(String key) {
		return str(get(key));
	}

	public int i(String key) {
		return toInt(get(key));
	}

	public Row with(String key, Object value) {
		put(key, value);
		return this;
	}

	/** A list value as texts (ids, names). */
	public List<String> strings(String key) {
		List<String> out = new ArrayList<String>();
		Object v = get(key);
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				out.add(str(o));
			}
		}
		return out;
	}

	/** A list value of objects (seed maps or rows). */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> maps(String key) {
		Object v = get(key);
		if (!(v instanceof List)) {
			v = new ArrayList<Object>();
			put(key, v);
		}
		return (List<Map<String, Object>>) v;
	}

	public static String str(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return o.toString();
	}

	public static int toInt(Object o) {
		try {
			return (int) Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double toDouble(Object o) {
		try {
			return Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
