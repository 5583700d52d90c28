package com.prirenix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prirenix.pulltorefresh.indicator.PtrIndicator;

/**
 * The served pull-to-refresh frame with the project's handler types, plus two switches:
 * setPtrEnable(false) stops pulling (a horizontally scrolling child turns it off while it is
 * dragged), and setPtrAlwalysEnable(true) keeps pulling on whatever setPtrEnable says.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

	private boolean ptrEnable = true;
	private boolean ptrAlwaysEnable;
	/**
	 * Whether the served frame saw the down event of the current gesture. Only then does it get the
	 * later events of that gesture.
	 */
	private boolean gestureInFrame;

	public PtrFrameLayout(Context context) {
		super(context);
		init();
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The new indicator takes over the settings the served constructor read from the attributes.
		PtrIndicator indicator = new PtrIndicator();
		indicator.setResistance(getResistance());
		indicator.setRatioOfHeaderHeightToRefresh(getRatioOfHeaderToHeightRefresh());
		setPtrIndicator(indicator);
	}

	public void setPtrEnable(boolean enable) {
		ptrEnable = enable;
	}

	public void setPtrAlwalysEnable(boolean enable) {
		ptrAlwaysEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		boolean on = ptrEnable || ptrAlwaysEnable;
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			gestureInFrame = on;
		}
		// Switched off in the middle of a gesture, the frame still gets the up or cancel, so a
		// started pull is released.
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		if (gestureInFrame && (on || end)) {
			return super.dispatchTouchEvent(e);
		}
		return dispatchTouchEventSupper(e);
	}

	public void addPtrUIHandler(final PtrUIHandler handler) {
		super.addPtrUIHandler(new in.srain.cube.views.ptr.PtrUIHandler() {

			@Override
			public void onUIReset(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onUIReset(PtrFrameLayout.this);
			}

			@Override
			public void onUIRefreshPrepare(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onUIRefreshPrepare(PtrFrameLayout.this);
			}

			@Override
			public void onUIRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onUIRefreshBegin(PtrFrameLayout.this);
			}

			@Override
			public void onUIRefreshComplete(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onUIRefreshComplete(PtrFrameLayout.this);
			}

			@Override
			public void onUIPositionChange(in.srain.cube.views.ptr.PtrFrameLayout frame, boolean isUnderTouch, byte status,
					in.srain.cube.views.ptr.indicator.PtrIndicator ptrIndicator) {
				// init installed the project's indicator, and setPtrIndicator is not called again.
				handler.onUIPositionChange(PtrFrameLayout.this, isUnderTouch, status, (PtrIndicator) ptrIndicator);
			}
		});
	}
}
