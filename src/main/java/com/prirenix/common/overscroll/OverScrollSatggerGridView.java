package com.prirenix.common.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prirenix.common.stagger.MultiColumnListView;

public class OverScrollSatggerGridView extends MultiColumnListView {

	private StaggerOverScrollHelper helper;

	public OverScrollSatggerGridView(Context context) {
		super(context);
		init(context);
	}

	public OverScrollSatggerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OverScrollSatggerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Called from every constructor, so helper is set before computeScroll or onTouchEvent use
		// it.
		helper = new StaggerOverScrollHelper(context, this);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		helper.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the helper consumes the event, the list's own scrolling never sees it.
		if (helper.onTouchEvent(ev)) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnOverScrollListener(OnOverScrollListener l) {
		helper.setOnOverScrollListener(l);
	}
}
