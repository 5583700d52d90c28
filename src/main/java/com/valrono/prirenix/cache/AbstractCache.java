/*
 * Base class for the keyed caches. Each instance keeps Long-keyed entries in a HashMap that
 * subclasses can reach directly, and add, get, delete and clear pass straight to that map.
 */
package com.valrono.prirenix.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractCache<T> implements Cache<T> {

	private List<Long> noUseList = new ArrayList<Long>();

	protected HashMap<Long, T> dataMap = new HashMap<Long, T>();

	private int size = 0;

	@Override
	public void add(Long key, T data) {
		// A null value is dropped, so adding null for a key leaves whatever that key held before.
		if (data != null) {
			dataMap.put(key, data);
		}
	}

	@Override
	public void delete(Long key) {
		dataMap.remove(key);
		// The contains check keeps each deleted key in the list at most once, however often it is
		// deleted.
		if (!noUseList.contains(key)) {
			noUseList.add(key);
		}
	}

	@Override
	public T get(Long key) {
		return dataMap.get(key);
	}

	@Override
	public void setCacheSize(int size) {
		this.size = size;
	}

	@Override
	public void clear() {
		dataMap.clear();
	}
}
