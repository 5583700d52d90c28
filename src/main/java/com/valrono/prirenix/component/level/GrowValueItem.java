/*
 * One row with three text fields, an action name, a growth value and a max value, plus a divider,
 * inflated from grow_value_layout into this LinearLayout. Callers fill the texts with setData and
 * may drop the divider with hideLine.
 */
package com.valrono.prirenix.component.level;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;

public class GrowValueItem extends LinearLayout {

	private Context mContext;
	private TextView tvAction;
	private TextView growValue;
	private TextView maxValue;
	private View line;
	
	public GrowValueItem(Context context) {
		super(context );
		init(context);
	}
	public GrowValueItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GrowValueItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	@SuppressLint("NewApi")
	public GrowValueItem(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	/**
	 * All four constructors call this, so the child views are looked up before any setter can run.
	 */
	private void init(Context context) {
		this.mContext = context;
		View view = inflate(mContext, R.layout.grow_value_layout,this);
		tvAction = (TextView) view.findViewById(R.id.tv_action);
		growValue = (TextView) view.findViewById(R.id.grow_value);
		maxValue = (TextView) view.findViewById(R.id.max_value);
		line = view.findViewById(R.id.view_line);
	}
	/**
	 * The three strings are shown exactly as passed; no formatting or number conversion happens
	 * here.
	 */
	public void setData(String actionName,String growValues,String maxValues) {
		tvAction.setText(actionName);
		growValue.setText(growValues);
		maxValue.setText(maxValues);		
	}
	/**
	 * GONE also frees the divider's space in the layout, and nothing in this class makes it
	 * visible again.
	 */
	public void hideLine() {
		line.setVisibility(View.GONE);
	}
}
