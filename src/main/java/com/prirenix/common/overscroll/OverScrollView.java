/*
 * A ScrollView driven by an OverScrollHelper whose view is this ScrollView, with edges found
 * through canScrollVertically. Touch events reach the helper first, and computeScroll steps its
 * spring-back. Only the top edge can be switched from here; the bottom edge keeps the helper's
 * default of on.
 */
package com.prirenix.common.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that can be dragged past its ends and springs back.
 */
public class OverScrollView extends ScrollView {

	private OverScrollHelper helper;

	public OverScrollView(Context context) {
		super(context);
		init(context);
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		helper = new OverScrollHelper(context) {
			@Override
			protected View getView() {
				return OverScrollView.this;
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
		// When the helper claims a move, ScrollView does not scroll for that event.
		if (helper.onTouchEvent(ev)) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public void setTopOverScrollEnable(boolean enable) {
		helper.setTopOverScrollEnable(enable);
	}
}
