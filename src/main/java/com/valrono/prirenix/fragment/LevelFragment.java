/*
 * Lists every entry of Level.lvValues as a column of LevelItem rows inside an overscroll view,
 * with top overscroll turned off. Tapping the grow-value row builds an action URL for
 * GetGrowValueActivity and runs it. The rows and listeners are set up in getContentView right
 * after view injection, so the injected fields are ready when init runs.
 */
package com.valrono.prirenix.fragment;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.prirenix.common.overscroll.OverScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GetGrowValueActivity;
import com.valrono.prirenix.component.level.LevelItem;
import com.valrono.prirenix.utlis.Level;

public class LevelFragment extends BaseNoDataRefreshFragment {
	@ViewInject(R.id.scroll_view)
	private OverScrollView scrollView;
	@ViewInject(R.id.root_view)
	private LinearLayout rootView;
	@ViewInject(R.id.get_grow_value)
	private LinearLayout getGrowValue;

	@Override
	public View getContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.level_fragment, null);
		ViewUtils.inject(this, view);
		setRefreshFlag(FLAG_UNABLE);
		init();
		setUpView();
		return view;
	}

	private void init() {
		scrollView.setOnTouchListener(new TouchListenerImpl());
		// Each row gets its index and level value in array order.
		for (int x = 0; x < Level.lvValues.length; x++) {
			LevelItem item = new LevelItem(getActivity());
			item.setData(x, Level.lvValues[x]);
			// The last row has its separator line hidden.
			if (x == Level.lvValues.length - 1) {
				item.hideLine();
			}
			rootView.addView(item);
		}
	}

	private void setUpView() {
		scrollView.setTopOverScrollEnable(false);
	}

	@OnClick(R.id.get_grow_value)
	public void getGetGrowValueClick(View v) {
		String action = ActivityOperateAction.getActivityActionUrl(GetGrowValueActivity.class.getName(), null);
		ActionUtils.runAction(getActivity(), action);
	}

	@Override
	public View getScrollableView() {
		return scrollView;
	}

	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (scrollView.getScrollY() + scrollView.getHeight() > scrollView.getChildAt(0).getMeasuredHeight()) {

				}
				break;
			}
			default:
				break;
			}
			// Returning false never consumes the event, so scrolling stays with the scroll view.
			return false;
		}

	}

}
