/*
 * Gives sizes derived from the screen width of the application context.
 */
package com.valrono.prirenix.utlis.camera;

import com.valrono.prirenix.PrireNixApp;

/**
 * 按屏幕宽度计算的尺寸
 */
public class DistanceUtil {

	/** 相册网格的列数 */
	private static final int ALBUM_COLUMNS = 3;

	public static int getScreenWidth() {
		return DensityUtil.getScreenWidth(PrireNixApp.INSATNCE);
	}

	/**
	 * 相册网格中一格的边长: 屏宽分成三列, 无间距
	 */
	public static int getCameraAlbumWidth() {
		// Integer division drops the remainder: 1080 gives 360, and 1081 also gives 360.
		return getScreenWidth() / ALBUM_COLUMNS;
	}
}
