package com.valrono.prirenix.component.seach;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Footer row of a search history list holding the "clear history" text; the list owner handles
 * the click.
 */
public class SearchFooterView extends TextView {

	public SearchFooterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.parseColor("#8e8e8e"));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	}

	public void setClearText(int resId) {
		setText(resId);
	}
}
