/*
 * Converts dp to pixels and reads the screen size in pixels, both from the context's display
 * metrics.
 */
package com.valrono.prirenix.utlis.camera;

import android.content.Context;

/**
 * 尺寸换算和屏幕尺寸
 */
public class DensityUtil {

	/**
	 * dp 转 px, 四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.625 is 26.25 + 0.5 =
		// 26.75, which gives 26.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
