package com.prirenix.pulltorefresh;

import android.view.View;

/**
 * The served default handler with the project's frame type: subclasses implement
 * onRefreshBegin(PtrFrameLayout) and may override checkCanDoRefresh(PtrFrameLayout, View, View),
 * whose default allows a pull while the content cannot scroll up.
 */
public abstract class PtrDefaultHandler extends in.srain.cube.views.ptr.PtrDefaultHandler {

	public abstract void onRefreshBegin(PtrFrameLayout frame);

	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return super.checkCanDoRefresh(frame, content, header);
	}

	// The served frame calls these two; only a PtrFrameLayout of this package takes a handler of
	// this type, so the casts hold.
	@Override
	public final void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
		onRefreshBegin((PtrFrameLayout) frame);
	}

	@Override
	public final boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
		return checkCanDoRefresh((PtrFrameLayout) frame, content, header);
	}
}
