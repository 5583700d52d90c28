/*
 * A ScrollView that stops scrolling by finger while scrollable is false, because it then neither
 * intercepts nor handles touches and leaves them to its children.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose finger scrolling can be switched off; the children still get their touches.
 */
public class CustomScrollView extends ScrollView {

	private boolean scrollable = true;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With false the ScrollView never takes a gesture away from a child.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false also means the rest of a gesture that reached this view is not delivered
		// to it.
		return scrollable && super.onTouchEvent(ev);
	}
}
