/*
 * Builds a vertical list with a header that reads the "recommend" string, followed by one
 * GLRecommendItem row for each GlRecommend. Each setData call first removes every child view, so
 * the group always reflects only the most recent list. A null or empty list leaves the group with
 * no children, not even the header.
 */
package com.valrono.prirenix.component.gl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.gl.GlRecommend;
import com.valrono.prirenix.utlis.camera.DensityUtil;

import java.util.List;

public class GLRecommendGroup extends LinearLayout{

	private Context context;

	/**
	 * Header text size in dp. addTitle converts it to pixels and passes it with COMPLEX_UNIT_PX,
	 * so the size is not scaled a second time.
	 */
	private static final int titleSize = 16;

	private static final String titleColor = "#888888";

	public GLRecommendGroup(Context context) {
		super(context);
		init(context);
	}

	public GLRecommendGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GLRecommendGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GLRecommendGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		setOrientation(VERTICAL);

	}

	public void setData(List<GlRecommend> dataList){
		// Clearing first stops rows from piling up when the same group is given new data.
		removeAllViews();
		if(dataList != null && !dataList.isEmpty()){
			addTitle();
			for(GlRecommend recommend : dataList){
				// A null element still gets a row, and that row hides itself in its own setData.
				GLRecommendItem view = new GLRecommendItem(context);
				view.setData(recommend);
				addView(view);
			}
		}
	}

	private void addTitle(){
		TextView textView = new TextView(context);
		// The header is 41dp tall and inset 15dp from the left, and its text is centred vertically
		// within that height.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 41));
		params.leftMargin = DensityUtil.dip2px(context, 15);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.parseColor(titleColor));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, titleSize));
		textView.setText(getResources().getString(R.string.recommend));
		addView(textView);

	}
}
