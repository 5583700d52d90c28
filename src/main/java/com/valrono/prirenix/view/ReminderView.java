/*
 * Hosts a badge TextView over its own children, shows it with a number or empty, and hides it
 * again. The badge is built once in init, with background, text appearance, height, alignment
 * rules and margins read from XML attributes. It is added as a child only on the first show.
 * Hiding makes it invisible rather than removing it, and clears the stored number.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;

public class ReminderView extends RelativeLayout {
	
	private static final String TAG = "ReminderView";
	
	private TextView reminder;
	private int reminderBgRes = R.drawable.message_bg;
	private boolean isReminderShow;
	private boolean isReminderAdded;
	/**
	 * Count last passed to showReminder(int); it becomes 0 after hideReminder and is unchanged by
	 * the no-argument showReminder.
	 */
	private int num; 
	private int appearance;
	private LayoutParams reminderLayoutParams;
	private int size;
	
	private boolean ALIGN_PARENT_BOTTOM;
	private boolean ALIGN_PARENT_TOP;
	private boolean ALIGN_PARENT_RIGHT;
	private boolean ALIGN_PARENT_CENTER;
	private boolean ALIGN_PARENT_LEFT;
	
	private float LEFT_MARGIN;
	private float TOP_MARGIN;
	private float RIGHT_MARGIN;
	private float BOTTOM_MARGIN;
	
	public ReminderView(Context context) {
		super(context);
		init(context, null);
	}

	public ReminderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ReminderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ReminderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReminderView);
		reminderBgRes = typedArray.getResourceId(R.styleable.ReminderView_reminderBackground, R.drawable.message_bg);
		// Without the attribute, the default -2 equals WRAP_CONTENT, so the badge height wraps its
		// text; a given dimension sets an exact pixel height.
		size = (int) typedArray.getDimension(R.styleable.ReminderView_reminderHeight, LayoutParams.WRAP_CONTENT);
		ALIGN_PARENT_BOTTOM = typedArray.getBoolean(R.styleable.ReminderView_reminderAlignParentBottom, false);
		ALIGN_PARENT_TOP = typedArray.getBoolean(R.styleable.ReminderView_reminderAlignParentTop, false);
		ALIGN_PARENT_RIGHT = typedArray.getBoolean(R.styleable.ReminderView_reminderAlignParentRight, false);
		ALIGN_PARENT_LEFT = typedArray.getBoolean(R.styleable.ReminderView_reminderAlignParentLeft, false);
		ALIGN_PARENT_CENTER = typedArray.getBoolean(R.styleable.ReminderView_reminderCenter, false);
		
		LEFT_MARGIN = typedArray.getDimension(R.styleable.ReminderView_reminderMarginLeft, 0);
		TOP_MARGIN = typedArray.getDimension(R.styleable.ReminderView_reminderMarginTop, 0);
		RIGHT_MARGIN = typedArray.getDimension(R.styleable.ReminderView_reminderMarginRight, 0);
		BOTTOM_MARGIN = typedArray.getDimension(R.styleable.ReminderView_reminderMarginBottom, 0);
		
		appearance = typedArray.getResourceId(R.styleable.ReminderView_reminderTextAppearance, -1);
		typedArray.recycle();
		initReminder();
	}
	
	private void initReminder() {
		reminder = new TextView(getContext());
		reminder.setGravity(Gravity.CENTER);
		reminder.setClickable(false);
		reminder.setFocusable(false);
		if (reminderBgRes != -1) {
			reminder.setBackgroundResource(reminderBgRes);
		}
		if (appearance != -1) {
			reminder.setTextAppearance(getContext(), appearance);
		}
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,size);
		if (ALIGN_PARENT_LEFT) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		if (ALIGN_PARENT_TOP) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		if (ALIGN_PARENT_RIGHT) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if (ALIGN_PARENT_BOTTOM) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		if (ALIGN_PARENT_CENTER) {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		// Margins are truncated to whole pixels, e.g. 7.5 becomes 7.
		params.leftMargin = (int)LEFT_MARGIN;
		params.topMargin = (int)TOP_MARGIN;
		params.rightMargin = (int)RIGHT_MARGIN;
		params.bottomMargin = (int)BOTTOM_MARGIN;
		reminder.setLayoutParams(params);
		// The badge starts invisible, so adding it to the layout shows nothing until a show call
		// makes it visible.
		reminder.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The flag keeps repeated show calls from adding the same view twice, which ViewGroup rejects
	 * for a child that already has a parent.
	 */
	private void addReminder() {
		if (!isReminderAdded) {
			addView(reminder);
			isReminderAdded = true;
		}
	}
	
	private void removeReminder() {
		if (isReminderAdded) {
			removeView(reminder);
		}
	}
	
	public void showReminder(int num) {
		addReminder();
		if (!isReminderShow) {
			reminder.setVisibility(View.VISIBLE);
			isReminderShow = true;
		}
		this.num = num;
		reminder.setText(num + "");
	}
	
	/**
	 * Shows the badge with no text and leaves num as it was.
	 */
	public void showReminder() {
		addReminder();
		if (!isReminderShow) {
			reminder.setVisibility(View.VISIBLE);
			isReminderShow = true;
		}
		reminder.setText("");
	}
	
	public void hideReminder() {
		if (isReminderShow) {
			// INVISIBLE keeps the badge in the layout, so showing it again needs no re-add.
			reminder.setVisibility(View.INVISIBLE);
			isReminderShow = false;
			num = 0;
		}
	}
	
	public boolean isReminderShow() {
		return isReminderShow;
	}
	
	public int getNum() {
		return num;
	}
	
	/**
	 * Replaces the whole params built from attributes, so the XML alignment rules and margins no
	 * longer apply to the badge.
	 */
	public void setReminderLayoutParams(LayoutParams params) {
		reminderLayoutParams = params;
		if (reminder != null) {
			reminder.setLayoutParams(params);
		}
	}
	
	public void setReminderBgRes(int bgRes) {
		reminderBgRes = bgRes;
		if (reminder != null) {
			reminder.setBackgroundResource(bgRes);
		}
	}
}
