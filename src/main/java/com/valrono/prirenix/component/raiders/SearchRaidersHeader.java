/*
 * Header for a search result section: it inflates search_gl_header_layout and forwards title text
 * to its MoreTab child, whose more icon is hidden once at creation.
 */
package com.valrono.prirenix.component.raiders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.component.MoreTab;

public class SearchRaidersHeader extends LinearLayout {
	private MoreTab historyTab;

	public SearchRaidersHeader(Context context) {
		super(context);
		init(context);
	}

	public SearchRaidersHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchRaidersHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SearchRaidersHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		View view = View.inflate(context, R.layout.search_gl_header_layout, this);
		historyTab = (MoreTab) view.findViewById(R.id.history_tab);
		historyTab.setMoreIconVisible(false);
	}
	
	/**
	 * Both overloads only forward to the MoreTab, so the title can be given either as a string
	 * resource id or as plain text.
	 */
	public void setTitle(int resId){
		historyTab.setTitle(resId);
	}
	public void setTitle(String title){
		historyTab.setTitle(title);
	}

}
