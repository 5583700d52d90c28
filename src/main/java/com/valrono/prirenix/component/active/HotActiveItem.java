/*
 * A tile for an ActiveInfo that shows a picture, a name and a hot/new badge, and runs the entry's
 * link through ActionUtils when clicked. setData fills every part and registers the click in one
 * call; the caller can change the text size and color separately.
 */
package com.valrono.prirenix.component.active;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.bean.active.ActiveInfo;
import com.valrono.prirenix.component.PictureView;

public class HotActiveItem extends LinearLayout implements View.OnClickListener {

	private String action;
	private ImageView activeLabel;
	private PictureView pictureView;
	private TextView textView;

	public HotActiveItem(Context context) {
		super(context);
		init();
	}

	public HotActiveItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HotActiveItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HotActiveItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		View view = inflate(getContext(), R.layout.hot_active_item, this);
		pictureView = (PictureView) view.findViewById(R.id.hot_active_image);
		textView = (TextView) view.findViewById(R.id.hot_active_name);
		activeLabel = (ImageView) view.findViewById(R.id.active_label);
	}

	public void setAction(String action) {
		this.action = action;
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}

	public void setTextSize(float textSize) {
		// The size is taken in dp, so 14 means 14dp and does not follow the user's font-scale
		// setting.
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}

	public void setTextColor(int color) {
		this.textView.setTextColor(color);
	}

	/**
	 * data must not be null because its getters are called directly. An empty URL shows the
	 * placeholder stretched, as PictureView.setData does.
	 */
	public void setData(ActiveInfo data) {
		pictureView.setOnlyDrawBorder(false);
		pictureView.setData(data.getUrl(), R.drawable.default_pic_big);
		textView.setText(data.getDecodedName());
		setLabel(data.getFlag());
		setAction(data.getLink());
	}

	private void setLabel(int flag) {
		// A flag of 2 gives the hot badge and 1 the new badge. Any other value sets a transparent
		// image, which clears a badge from an earlier bind.
		int imageRes = R.drawable.transparent;
		if (flag == 2) {
			imageRes = R.drawable.recomend_hot;
		} else if (flag == 1) {
			imageRes = R.drawable.recomend_new;
		}
		activeLabel.setImageResource(imageRes);
	}
}
