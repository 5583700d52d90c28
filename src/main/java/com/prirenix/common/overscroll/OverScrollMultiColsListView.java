/*
 * A MultiColumnListView driven by an OverScrollHelper that has no edge checks of its own. Its
 * edges therefore come from canScrollVertically on this view. Touch events reach the helper first,
 * and the list only handles the ones the helper leaves. computeScroll steps both the list and the
 * helper's spring-back.
 */
package com.prirenix.common.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirenix.common.stagger.MultiColumnListView;

/**
 * MultiColumnListView that can be dragged past its ends and springs back.
 */
public class OverScrollMultiColsListView extends MultiColumnListView {

	private OverScrollHelper helper;

	public OverScrollMultiColsListView(Context context) {
		super(context);
		init(context);
	}

	public OverScrollMultiColsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OverScrollMultiColsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The anonymous helper only names this view; it keeps the default edge tests.
		helper = new OverScrollHelper(context) {
			@Override
			protected View getView() {
				return OverScrollMultiColsListView.this;
			}
		};
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		helper.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move that the helper uses to drag the list is kept from the list's own scrolling.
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
