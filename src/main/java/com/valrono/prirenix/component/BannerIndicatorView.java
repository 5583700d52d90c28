/*
 * Banner indicator that inflates a layout holding two child views and shows one of them, the
 * selected one or the normal one, according to the flag passed to setSelected.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;

public class BannerIndicatorView extends RelativeLayout {

	private View normalView;

	private View selectedView;

	public BannerIndicatorView(Context context) {
		super(context);
		init();
	}

	public BannerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BannerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public BannerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Every constructor calls this, so both child views are looked up before setSelected is used.
	 * The inflated layout must contain views with the ids selected and normal.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.banner_indicator_view, this);
		selectedView = (View) findViewById(R.id.selected);
		normalView = (View) findViewById(R.id.normal);
	}

	@Override
	public void setSelected(boolean selected) {
		// The hidden child is set to GONE rather than INVISIBLE, so it takes no space and only the
		// visible child is laid out.
		if (selected) {
			selectedView.setVisibility(View.VISIBLE);
			normalView.setVisibility(View.GONE);
		} else {
			selectedView.setVisibility(View.GONE);
			normalView.setVisibility(View.VISIBLE);
		}
	}
}
