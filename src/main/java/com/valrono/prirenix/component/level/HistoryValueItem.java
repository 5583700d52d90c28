/*
 * Lays out three text views in one horizontal row built by init. The name takes the free width,
 * while the count and the value are sized to their text at the right. setData fills all three
 * views in one call.
 */
package com.valrono.prirenix.component.level;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One line of the grow-value history: the credit rule's name, how many times it counted that day
 * and the grow value it gave in total.
 */
public class HistoryValueItem extends LinearLayout {

	private TextView nameView;
	private TextView countView;
	private TextView valueView;

	public HistoryValueItem(Context context) {
		super(context);
		init(context);
	}

	public HistoryValueItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		setPadding(0, padding, padding, padding);
		nameView = newText(context, "#474747");
		// Width 0 with weight 1 gives the name all the space the other two leave, which pushes
		// them to the right edge.
		addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		countView = newText(context, "#8e8e8e");
		countView.setPadding(padding, 0, padding, 0);
		addView(countView);
		valueView = newText(context, "#1fb178");
		addView(valueView);
	}

	public void setData(String creditName, int credit, int count) {
		nameView.setText(creditName);
		countView.setText("x" + count);
		// Only values of zero or more get a plus sign: 5 shows +5 and 0 shows +0, while -3 shows
		// -3, its minus coming from the number itself.
		valueView.setText((credit >= 0 ? "+" : "") + credit);
	}

	/**
	 * Every view gets 14sp text. Only the colour differs between the name, count and value views.
	 */
	private TextView newText(Context context, String color) {
		TextView view = new TextView(context);
		view.setTextColor(Color.parseColor(color));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return view;
	}
}
