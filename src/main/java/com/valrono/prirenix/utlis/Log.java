package com.valrono.prirenix.utlis;

import com.valrono.prirenix.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志工具类, 只在 debug 版本输出到 android.util.Log
 */
public class Log {

	private static final boolean LOG = BuildConfig.DEBUG;

	public static void i(String tag, String msg) {
		if (LOG) android.util.Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (LOG) android.util.Log.i(tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		if (LOG) android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (LOG) android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LOG) android.util.Log.e(tag, msg, tr);
	}

	/**
	 * 格式化输出json, 不是json时原样输出
	 */
	public static void json(String tag, String json) {
		if (!LOG || json == null) {
			return;
		}
		String text = json.trim();
		try {
			if (text.startsWith("{")) {
				text = new JSONObject(text).toString(2);
			} else if (text.startsWith("[")) {
				text = new JSONArray(text).toString(2);
			}
		} catch (JSONException e) {
			// 不是合法json, 原样输出
		}
		android.util.Log.d(tag, text);
	}
}
