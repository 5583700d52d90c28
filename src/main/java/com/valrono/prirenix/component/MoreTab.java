/*
 * Section header row made of a title text, a tab icon and a more icon; XML attributes or the
 * setters control icon visibility. A click runs the stored action string through ActionUtils.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.component.inter.ActionView;

public class MoreTab extends LinearLayout implements OnClickListener, ActionView{
	private TextView titleView;
	private View moreIcon;
	private View tabIcon;
	private String action;
	public MoreTab(Context context) {
		super(context);
		init(context, null);
	}

	public MoreTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	public MoreTab(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}
	public MoreTab(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		boolean hasIcon = true;
		boolean hasTabIcon = true;
		String text = "";
		if(attrs != null){
			// Without attrs, both icons show and the title is empty.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreTab);
			hasIcon = typedArray.getBoolean(R.styleable.MoreTab_moreTabShowMore, true);
			// getString returns null when the title attribute is absent, and that null replaces
			// the empty default.
			text = typedArray.getString(R.styleable.MoreTab_moreTabTitle);
			hasTabIcon = typedArray.getBoolean(R.styleable.MoreTab_moreTabShowIcon, true);
			typedArray.recycle();
		}
		// The tab listens to its own clicks, which makes the whole row clickable, but onClick
		// ignores clicks whose source is this view.
		setOnClickListener(this);
		View view = inflate(context, R.layout.hot_more_tab, this);
		titleView = (TextView) view.findViewById(R.id.hot_more_tab_text);
		titleView.setText(text);
		moreIcon = view.findViewById(R.id.more_icon);
		moreIcon.setVisibility(hasIcon ? VISIBLE : GONE);
		tabIcon = view.findViewById(R.id.hot_more_tab_icon);
		tabIcon.setVisibility(hasTabIcon ? VISIBLE : GONE);
	}
	
	/**
	 * Each call replaces the action and registers this tab as the click listener of the more
	 * icon's parent. Until the first call, no click runs any action.
	 */
	@Override
	public void setAction(String action){
		this.action = action;
		((View) moreIcon.getParent()).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v != this){
			ActionUtils.runAction(getContext(), action);
		}
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setMoreIconVisible(boolean flag){
		moreIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so hiding an icon also frees its space in the row.
	 */
	public void setTabIconVisible(boolean flag){
		tabIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
	
}
