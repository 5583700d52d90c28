/*
 * One shared cache of UserInfo values keyed by Long, created on the first getInstance call. Every
 * override only forwards to AbstractCache.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.user.UserInfo;

public class UserInfoCache extends AbstractCache<UserInfo> {

	private static UserInfoCache cache;

	private UserInfoCache() {
	}

	public static UserInfoCache getInstance() {
		if (cache == null) {
			cache = new UserInfoCache();
		}
		return cache;
	}

	@Override
	public void add(Long key, UserInfo userInfo) {
		super.add(key, userInfo);
	}

	@Override
	public void delete(Long key) {
		super.delete(key);
	}

	@Override
	public void setCacheSize(int size) {
		super.setCacheSize(size);
	}
}
