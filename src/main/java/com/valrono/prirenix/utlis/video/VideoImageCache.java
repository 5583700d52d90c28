/*
 * LRU memory cache of video thumbnails, keyed by video path and sized in bitmap bytes.
 */
package com.valrono.prirenix.utlis.video;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 视频缩略图的内存缓存, key 为视频路径, 大小按位图字节数计
 */
public class VideoImageCache extends LruCache<String, Bitmap> {

	public VideoImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// maxSize is therefore in bytes: a 320x240 ARGB_8888 thumbnail counts 1280 × 240 = 307200.
		return value.getRowBytes() * value.getHeight();
	}
}
