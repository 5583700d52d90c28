/*
 * A recommendation card that fills an image, a badge and text from a RecommendInfo, then on click
 * runs the item's link and can report an event. setData picks one of two text layouts: with no
 * title, only the content text is shown; with a title, the title and name are shown and the
 * content is removed. A null RecommendInfo hides and disables the card. setData registers the
 * click through setAction, so a bound card always responds to taps.
 */
package com.valrono.prirenix.component.active;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.component.inter.EventView;

public class DiscoveryActiveItem extends RelativeLayout implements View.OnClickListener, ActionView, EventView {
	private PictureView activeImage;
	private ImageView activeLabel;
	private TextView activeTitle;
	private TextView activeName;
	private TextView activeContent;

	private String action;

	private int eventLevel;
	private String eventId;

	public DiscoveryActiveItem(Context context) {
		super(context);
		init();
	}

	public DiscoveryActiveItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DiscoveryActiveItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DiscoveryActiveItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.discovery_active_item, this);
		activeImage = (PictureView) findViewById(R.id.active_icon);
		activeLabel = (ImageView) findViewById(R.id.active_label);
		activeTitle = (TextView) findViewById(R.id.active_title);
		activeName = (TextView) findViewById(R.id.active_name);
		activeContent = (TextView) findViewById(R.id.active_content);
	}

	public void setData(RecommendInfo data) {
		if (data == null) {
			// INVISIBLE keeps the card's space in its parent, and disabling it stops the
			// registered click from firing.
			setVisibility(INVISIBLE);
			setEnabled(false);
		} else {
			setVisibility(VISIBLE);
			setEnabled(true);
			activeImage.setData(data.getActiveImageUrl(), R.drawable.default_pic_small);
			if (TextUtils.isEmpty(data.getTitle())) {
				activeContent.setText(data.getDecodeContent());
				activeContent.setVisibility(VISIBLE);
				// Title and name are hidden but keep their space, whereas the content view is set
				// to GONE in the other branch.
				activeTitle.setVisibility(INVISIBLE);
				activeName.setVisibility(INVISIBLE);
			} else {
				activeContent.setVisibility(GONE);
				activeTitle.setVisibility(VISIBLE);
				activeName.setVisibility(VISIBLE);
				activeTitle.setText(data.getTitle());
				activeName.setText(data.getDecodeContent());
			}
			setLabel(data.getFlag());
			setAction(data.getLink());
		}
	}

	/**
	 * A flag of 2 gives the hot badge and 1 the new badge. Any other value, for example 0, sets a
	 * transparent image, which also clears a badge left over when the card is rebound.
	 */
	private void setLabel(int flag) {
		int imageRes = R.drawable.transparent;
		if (flag == 2) {
			imageRes = R.drawable.recomend_hot;
		} else if (flag == 1) {
			imageRes = R.drawable.recomend_new;
		}
		activeLabel.setImageResource(imageRes);
	}

	@Override
	public void setAction(String action) {
		this.action = action;
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
		// Unlike PictureView, only a positive level is reported.
		if (!TextUtils.isEmpty(eventId) && eventLevel > 0) {
			EventHandler.instance.handleEvent(eventLevel, eventId);
		}
	}

	@Override
	public void setEvent(int eventLevel, String eventId) {
		this.eventLevel = eventLevel;
		this.eventId = eventId;
	}
}
