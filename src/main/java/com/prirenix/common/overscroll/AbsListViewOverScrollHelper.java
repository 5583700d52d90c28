package com.prirenix.common.overscroll;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

public class AbsListViewOverScrollHelper extends OverScrollHelper {

	private AbsListView view;

	public AbsListViewOverScrollHelper(Context context, AbsListView view) {
		super(context);
		this.view = view;
		// The list's own fading edges and overscroll effect are switched off, so only this helper
		// reacts at the edges.
		view.setFadingEdgeLength(0);
		view.setVerticalFadingEdgeEnabled(false);
		view.setScrollbarFadingEnabled(false);
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected View getView() {
		return view;
	}

	@Override
	protected boolean isTopOverScrolled(int delY) {
		boolean result = true;
		// An empty list counts as overscrolled at both ends, whatever the drag direction.
		if (view.getCount() == 0) {
			result = true;
		} else {
			int fvp = view.getFirstVisiblePosition();
			View childTop = view.getChildAt(0);
			// Top overscroll needs an upward drag sign (delY < 0), item 0 visible, and its top
			// resting on the list's top padding.
			result = delY < 0 && fvp == 0 && childTop.getTop() == view.getPaddingTop();
		}
		return result;
	}

	@Override
	protected boolean isBottomOverScrolled(int delY) {
		boolean result = true;
		if (view.getCount() == 0) {
			result = true;
		} else {
			int fvp = view.getFirstVisiblePosition();
			int lvp = view.getLastVisiblePosition();
			// getChildAt indexes visible children only, so the last visible item is child lvp -
			// fvp.
			View childBottom = view.getChildAt(lvp - fvp);
			result = delY > 0 && (lvp) == view.getCount() - 1 && childBottom.getBottom() <= view.getHeight() - childBottom.getPaddingBottom();
		}
		return result;
	}
}
