/*
 * Encodes bitmaps as JPEG bytes, either at full quality or at a quality lowered step by step
 * toward a size limit. It also decodes image files shrunk by a whole-number sample size, and can
 * do both in turn.
 */
package com.valrono.prirenix.utlis.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
		// At most nine re-encodes, from 90 down to 10; at quality 10 the result is returned even
		// when it is still over 100 KB.
		while (baos.size() > MAX_COMPRESS_BYTES && quality > 10) {
			quality -= 10;
			// Without the reset, each new encoding would be appended after the previous bytes.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * 按目标宽高采样解码图片文件: 两边都超过目标时按较小的倍数缩小, 例如 4000x3000 按 1080x1080 取 2
	 */
	public static Bitmap bitampCompress(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Integer division floors each ratio, so width and height must be positive; 1000x800 for
		// 1080x1080 gives 0, which is raised to 1, so the file is decoded at full size.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按目标宽高采样解码后原质量的 JPEG 数据
	 */
	public static byte[] getBitmapData(String path, int width, int height) {
		return getOriginData(bitampCompress(path, width, height));
	}
}
