/*
 * Shows up to three hot guide items, inflated from hot_raiders, with two divider lines that
 * setLineFlag shows or hides together. setData hands list entries to the three HotRaidersItem
 * children by position.
 */
package com.valrono.prirenix.component.raiders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.recommend.RecommendInfo;

import java.util.List;

/**
 * 热门攻略view
 * 
 */
public class HotRaidersView extends LinearLayout {
	private HotRaidersItem raidersItem1;
	private HotRaidersItem raidersItem2;
	private HotRaidersItem raidersItem3;
	private View line1;
	private View line2;

	public HotRaidersView(Context context) {
		super(context);
		init(context);
	}

	public HotRaidersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HotRaidersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HotRaidersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		View view = View.inflate(context, R.layout.hot_raiders, this);
		raidersItem1 = (HotRaidersItem) view.findViewById(R.id.raiders_item1);
		raidersItem2 = (HotRaidersItem) view.findViewById(R.id.raiders_item2);
		raidersItem3 = (HotRaidersItem) view.findViewById(R.id.raiders_item3);
		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
	}

	/**
	 * 设置数据
	 * 
	 * @param hotRaiders
	 */
	public void setData(List<RecommendInfo> hotRaiders) {
		// A null list changes nothing. Only indexes 0 to 2 are used: with a list of two, item 3
		// keeps its previous data or its initial state, and entries from index 3 on are ignored. A
		// null element in the list hides the matching item through HotRaidersItem.setData.
		if (hotRaiders != null) {
			for (int i = 0; i < hotRaiders.size(); i++) {
				if (i == 0) {
					raidersItem1.setData(hotRaiders.get(i));
				} else if (i == 1) {
					raidersItem2.setData(hotRaiders.get(i));
				} else if (i == 2) {
					raidersItem3.setData(hotRaiders.get(i));
				}
			}
		}
	}

	/**
	 * 设置分割线是否可见
	 */
	public void setLineFlag(boolean flag) {
		// GONE rather than INVISIBLE, so hidden lines take no space.
		if (flag) {
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
		} else {
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
	}

}
