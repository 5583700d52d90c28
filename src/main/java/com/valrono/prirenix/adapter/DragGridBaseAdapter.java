package com.valrono.prirenix.adapter;

/**
 * Callbacks a drag grid uses to move an item and hide the dragged one.
 */
public interface DragGridBaseAdapter {
	
	/**
	 * 重新排列数据
	 * @param oldPosition
	 * @param newPosition
	 */
	public void reorderItems(int oldPosition, int newPosition);
	
	/**
	 * 隐藏被拖动的项
	 * @param hidePosition
	 */
	public void setHideItem(int hidePosition);
}
