package com.valrono.prirenix.utlis.jlog;

import com.valrono.prirenix.BuildConfig;

/**
 * 简单日志: 不给 tag 时用调用者的类名, 只在 debug 版本输出
 */
public class JLog {

	private static final boolean LOG = BuildConfig.DEBUG;

	public static void v(String msg) {
		if (LOG) android.util.Log.v(callerTag(), msg);
	}

	public static void i(String msg) {
		if (LOG) android.util.Log.i(callerTag(), msg);
	}

	public static void i(String tag, String msg) {
		if (LOG) android.util.Log.i(tag, msg);
	}

	/**
	 * 调用 v/i 的类的简单类名 (栈中第 0 帧为本方法, 1 为 v/i, 2 为调用者)
	 */
	private static String callerTag() {
		String className = new Throwable().getStackTrace()[2].getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		int inner = className.indexOf('$');
		return inner > 0 ? className.substring(0, inner) : className;
	}
}
