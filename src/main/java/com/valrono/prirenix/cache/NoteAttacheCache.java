/*
 * Single shared cache holding one list of attachment infos per Long key.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.note.NoteAttacheInfo;

import java.util.List;

public class NoteAttacheCache extends AbstractCache<List<NoteAttacheInfo>> {

	private static NoteAttacheCache cache;

	private NoteAttacheCache() {
	}

	public static NoteAttacheCache getInstance() {
		if (cache == null) {
			cache = new NoteAttacheCache();
		}
		return cache;
	}

	@Override
	public void add(Long key, List<NoteAttacheInfo> attacheInfos) {
		// The existing entry is removed before the base add. Adding a null list therefore clears
		// the key, whereas the plain base add would ignore the null and keep the old list.
		if (dataMap.containsKey(key)) {
			dataMap.remove(key);
		}
		super.add(key, attacheInfos);
	}

	@Override
	public List<NoteAttacheInfo> get(Long key) {
		return super.get(key);
	}
}
