/*
 * Lazily created single instance of the base Long-keyed cache, holding CommentInfo values with no
 * behaviour beyond AbstractCache.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.comment.CommentInfo;

public class CommentInfoCache extends AbstractCache<CommentInfo> {

	private static CommentInfoCache commentInfoCache;

	private CommentInfoCache() {
	}

	public static CommentInfoCache getInstance() {
		// The instance is created on the first call, and later calls return the same object.
		if (commentInfoCache == null) {
			commentInfoCache = new CommentInfoCache();
		}
		return commentInfoCache;
	}
}
