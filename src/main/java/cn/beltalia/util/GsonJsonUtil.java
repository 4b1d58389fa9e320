package cn.beltalia.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

/**
 * 不定结构的JSON解析
 */
public class GsonJsonUtil {

	/**
	 * 解析JSON，null或不是JSON时返回JsonNull
	 */
	public static JsonElement parse(String json) {
		if (json == null) {
			return JsonNull.INSTANCE;
		}
		try {
			return JsonParser.parseString(json);
		} catch (Exception e) {
			return JsonNull.INSTANCE;
		}
	}

	/**
	 * 是数组就返回该数组，否则返回空数组
	 */
	public static JsonArray optJsonArray(JsonElement element) {
		if (element != null && element.isJsonArray()) {
			return element.getAsJsonArray();
		}
		return new JsonArray();
	}
}
