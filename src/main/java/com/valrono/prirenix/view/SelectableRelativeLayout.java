/*
 * A RelativeLayout that passes its selected state to each of its direct children and, once given
 * an action string, runs that action through ActionUtils when tapped. Selection and clicking are
 * independent: setSelected works at any time, while taps do nothing until setAction has been
 * called.
 */
package com.valrono.prirenix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.component.inter.ActionView;

public class SelectableRelativeLayout extends RelativeLayout implements ActionView ,View.OnClickListener{

	public SelectableRelativeLayout(Context context) {
		super(context);
	}

	public SelectableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public SelectableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public SelectableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		for(int i=0;i<getChildCount();i++){
			View child = getChildAt(i);
			child.setSelected(selected);
		}
	}

	private String action;
	
	@Override
	public void setAction(String action) {
		this.action = action;
		// Registering itself as the click listener makes the layout clickable only from this
		// point; a later setOnClickListener call from elsewhere would replace it.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}
	
	
}
