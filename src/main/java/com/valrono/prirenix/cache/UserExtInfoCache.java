/*
 * One shared cache of UserExtInfo values keyed by Long. getInstance builds it on first use, and
 * each override forwards to AbstractCache without extra logic.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.user.UserExtInfo;

public class UserExtInfoCache extends AbstractCache<UserExtInfo> {

	private static UserExtInfoCache cache;

	private UserExtInfoCache() {
	}

	public static UserExtInfoCache getInstance() {
		if (cache == null) {
			cache = new UserExtInfoCache();
		}
		return cache;
	}

	@Override
	public void add(Long key, UserExtInfo extInfo) {
		super.add(key, extInfo);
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
