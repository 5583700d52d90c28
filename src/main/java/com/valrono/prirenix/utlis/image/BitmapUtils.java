package com.valrono.prirenix.utlis.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 位图转 JPEG 字节
 */
public class BitmapUtils {

	/** compressQuality 的目标大小 */
	private static final int MAX_COMPRESS_BYTES = 100 * 1024;

	/**
	 * 原质量 (100) 的 JPEG 数据
	 */
	public static byte[] getOriginData(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 质量压缩: 从 100 起每次降 10, 直到不超过 100KB 或质量降到 10
	 */
	public static byte[] compressQuality(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > MAX_COMPRESS_BYTES && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
