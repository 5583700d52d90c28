package com.prirenix.common.overscroll;

import android.content.Context;
import android.view.View;

public class StaggerOverScrollHelper extends OverScrollHelper {

	private OverScrollSatggerGridView gridView;

	public StaggerOverScrollHelper(Context context, OverScrollSatggerGridView gridView) {
		super(context);
		this.gridView = gridView;
	}

	@Override
	protected View getView() {
		return gridView;
	}

	@Override
	protected boolean isTopOverScrolled(int delY) {
		boolean result = true;
		// Counts attached children, not adapter items; with none attached both edges count as
		// overscrolled.
		if (gridView.getChildCount() == 0) {
			result = true;
		} else {
			int fvp = gridView.getFirstVisiblePosition();
			View childTop = gridView.getChildAt(0);
			result = delY < 0 && fvp == 0 && childTop.getTop() == childTop.getPaddingTop();
		}
		return result;
	}

	@Override
	protected boolean isBottomOverScrolled(int delY) {
		boolean result = true;
		if (gridView.getChildCount() == 0) {
			result = true;
		} else {
			int fvp = gridView.getFirstVisiblePosition();
			int lvp = gridView.getLastVisiblePosition();
			int col = gridView.getColumnNumber();
			int maxChildBottom = 0;
			// Columns end at different heights, so the lowest bottom among the last col children
			// is used. With 2 columns and lvp - fvp = 9, children 9 and 8 are checked.
			for (int i = 0; i < col; i++) {
				View childBottom = gridView.getChildAt(lvp - fvp - i);
				// fewer visible children than columns
				if (childBottom != null) {
					maxChildBottom = Math.max(maxChildBottom, childBottom.getBottom());
				}
			}
			View childBottom = gridView.getChildAt(lvp - fvp);
			// The bottom limit subtracts the last visible child's own bottom padding, not the
			// grid's.
			result = delY > 0 && (lvp) == gridView.getCount() - 1
					&& maxChildBottom <= gridView.getHeight() - childBottom.getPaddingBottom();
		}
		return result;
	}
}
