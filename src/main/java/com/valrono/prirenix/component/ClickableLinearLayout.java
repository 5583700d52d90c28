/*
 * LinearLayout that runs an action string through ActionUtils when tapped. setAction stores the
 * string and registers the layout as its own click listener, so a layout with no action set gets
 * no listener from this class. Each click then passes the current action and the view's context to
 * ActionUtils.runAction.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.component.inter.ActionView;

public class ClickableLinearLayout extends LinearLayout implements ActionView, View.OnClickListener {

	private String action;

	public ClickableLinearLayout(Context context) {
		super(context);
	}

	public ClickableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setAction(String action) {
		this.action = action;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}
}
