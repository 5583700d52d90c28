/*
 * Abstract hook that subclasses implement to bind one data item at a given list position.
 */
package com.valrono.prirenix.baseadapter;

public abstract class BaseHolderInject<T> {
	public abstract void loadData(T data,int position);
}
