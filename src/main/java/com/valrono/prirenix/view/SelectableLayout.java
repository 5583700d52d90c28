package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout counterpart of SelectableRelativeLayout, used for tabs and toggle buttons: the
 * selected state goes down to the direct children so icon and text change together.
 */
public class SelectableLayout extends LinearLayout {

	public SelectableLayout(Context context) {
		super(context);
	}

	public SelectableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setSelected(selected);
		}
	}
}
