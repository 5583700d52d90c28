/*
 * Contract shared by the Long-keyed caches: add, get, delete, clear and a size setting.
 */
package com.valrono.prirenix.cache;

public interface Cache<T> {

	public void add(Long key, T data);

	public void delete(Long key);

	public T get(Long key);

	public void setCacheSize(int size);
	
	public void clear();
}
