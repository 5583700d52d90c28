/*
 * Stores an action string and, once it has one, listens to its own clicks and hands that string
 * with its Context to ActionUtils.runAction. Until setAction runs, no click listener is set, so a
 * click runs nothing. Calling setAction again replaces the action and sets the same listener
 * again.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.component.inter.ActionView;

/**
 * TextView that runs an action string when clicked, once setAction has given it one.
 */
public class ClickableTextView extends TextView implements ActionView, View.OnClickListener {

	private String action;

	public ClickableTextView(Context context) {
		super(context);
	}

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setAction(String action) {
		this.action = action;
		setOnClickListener(this);
	}

	public void setData(String text) {
		setText(text);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}
}
