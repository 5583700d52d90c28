package com.prirenix.pulltorefresh;

import com.prirenix.pulltorefresh.indicator.PtrIndicator;

/**
 * A header's view of the pull: PtrFrameLayout.addPtrUIHandler passes each callback of the served
 * frame on with the project's frame and indicator types.
 */
public interface PtrUIHandler {

	void onUIReset(PtrFrameLayout frame);

	void onUIRefreshPrepare(PtrFrameLayout frame);

	void onUIRefreshBegin(PtrFrameLayout frame);

	void onUIRefreshComplete(PtrFrameLayout frame);

	void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
