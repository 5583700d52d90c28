package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Empty view whose height is its width times the ratio (height over width, 1 until set), used to
 * reserve the space of a note picture before it loads.
 */
public class RatioView extends View {

	private float ratio = 1;

	public RatioView(Context context) {
		super(context);
	}

	public RatioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RatioView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		requestLayout();
	}

	public void setNoteRotio(float ratio) {
		setRatio(ratio);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, (int) (width * ratio));
	}
}
