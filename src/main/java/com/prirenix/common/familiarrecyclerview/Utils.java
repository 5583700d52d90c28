package com.prirenix.common.familiarrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class Utils {

	/**
	 * Adapter position of the first visible item, whatever the layout manager; for a staggered
	 * one the lowest over all columns. RecyclerView.NO_POSITION when nothing is shown.
	 */
	public static int getFirstVisiblePos(RecyclerView recyclerView) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
		}
		int first = RecyclerView.NO_POSITION;
		if (manager instanceof StaggeredGridLayoutManager) {
			for (int pos : ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null)) {
				if (pos != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || pos < first)) {
					first = pos;
				}
			}
		}
		return first;
	}
}
