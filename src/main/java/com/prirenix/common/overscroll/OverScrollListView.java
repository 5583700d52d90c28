/*
 * A ListView that sends each touch event to an AbsListViewOverScrollHelper built on it before
 * handling the event itself. Its computeScroll also steps that helper, and it passes the top and
 * bottom switches on to the helper.
 */
package com.prirenix.common.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that can be dragged past its ends and springs back (AbsListViewOverScrollHelper).
 */
public class OverScrollListView extends ListView {

	private AbsListViewOverScrollHelper helper;

	public OverScrollListView(Context context) {
		super(context);
		init(context);
	}

	public OverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		helper = new AbsListViewOverScrollHelper(context, this);
	}

	@Override
	public void computeScroll() {
		// The list's own fling advances first, then the helper's spring-back.
		super.computeScroll();
		helper.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the helper claims an event, the list's own scrolling never sees it.
		if (helper.onTouchEvent(ev)) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public void setTopOverScrollEnable(boolean enable) {
		helper.setTopOverScrollEnable(enable);
	}

	public void setBottomOverScrollEnable(boolean enable) {
		helper.setBottomOverScrollEnable(enable);
	}
}
