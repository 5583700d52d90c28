/*
 * Lazily created single cache of NoteGeoInfo values by Long key. Its add, delete and setCacheSize
 * overrides only forward to AbstractCache, so it behaves like the base class.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.note.NoteGeoInfo;

public class GeoInfoCache extends AbstractCache<NoteGeoInfo> {

	private static GeoInfoCache cache;

	private GeoInfoCache() {
	}

	public static GeoInfoCache getInstance() {
		if (cache == null) {
			cache = new GeoInfoCache();
		}
		return cache;
	}

	@Override
	public void add(Long key, NoteGeoInfo geoInfo) {
		super.add(key, geoInfo);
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
