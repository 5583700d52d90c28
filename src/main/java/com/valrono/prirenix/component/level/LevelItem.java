/*
 * One row of a level table: a UserLevelView badge, the level as plain text, the growth value for
 * that level and a divider, inflated from level_item. setData pushes the same level into both the
 * badge and the text field.
 */
package com.valrono.prirenix.component.level;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;

public class LevelItem extends LinearLayout {

	private Context mContext;
	private TextView tvLevel;
	private TextView growthValue;
	private View line;
	private UserLevelView userLevelView;
	public LevelItem(Context context) {
		super(context );
		init(context);
	}
	public LevelItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LevelItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	@SuppressLint("NewApi")
	public LevelItem(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		View view = inflate(mContext, R.layout.level_item,this);
		tvLevel = (TextView) view.findViewById(R.id.level);
		growthValue = (TextView) view.findViewById(R.id.growth_value);
		userLevelView = (UserLevelView) view.findViewById(R.id.user_level_view);
		line = view.findViewById(R.id.view_line);
	}
	/**
	 * The badge gets the raw level and picks its colour from it, while the two text fields show
	 * the numbers with String.valueOf and no prefix.
	 */
	public void setData(int level,int value) {
		userLevelView.setData(level);
		tvLevel.setText(String.valueOf(level));
		growthValue.setText(String.valueOf(value));
	}
	public void hideLine() {
		line.setVisibility(View.GONE);
	}
}
