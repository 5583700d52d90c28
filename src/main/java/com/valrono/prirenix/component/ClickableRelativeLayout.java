/*
 * RelativeLayout that, on click, runs its stored action through ActionUtils and then reports a
 * configured event to the shared EventHandler. setAction both stores the action and installs the
 * click listener. Calling setEvent alone therefore leaves the layout without a click handler from
 * this class.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.component.inter.EventView;

public class ClickableRelativeLayout extends RelativeLayout implements View.OnClickListener, ActionView, EventView {

	private String action;

	private String eventId;

	private int eventLevel;

	/**
	 * The context passed to the constructor, kept for use in onClick.
	 */
	private Context context;

	public ClickableRelativeLayout(Context context) {
		super(context);
		init(context);
		
	}

	public ClickableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClickableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ClickableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(context, action);
		// The event is reported only after the action runs, and only with a positive level and a
		// non-empty id, so the defaults of 0 and null report nothing. For example, after
		// setEvent(2, "share") each click calls handleEvent(2, "share").
		if (eventLevel > 0 && !TextUtils.isEmpty(eventId)) {
			EventHandler.instance.handleEvent(eventLevel, eventId);
		}
	}

	@Override
	public void setAction(String action) {
		this.action = action;
		setOnClickListener(this);
	}

	@Override
	public void setEvent(int eventLevel, String eventId) {
		this.eventLevel = eventLevel;
		this.eventId = eventId;
	}
}
