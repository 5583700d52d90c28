package com.prirenix.common.familiarrecyclerview;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid manager the lists with a RecyclerViewUtils header use. It adds nothing to the
 * served one: RecyclerViewUtils.WrapAdapter makes header and footer span all columns.
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

	public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}
}
