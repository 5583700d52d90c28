package com.prirenix.common.overscroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Lets a scrolling view be dragged past its top or bottom edge: the view follows the finger at half
 * speed and springs back on release. Subclasses tell when the view rests at an edge; the view
 * passes its touch events and computeScroll here.
 */
public abstract class OverScrollHelper {

	private static final int SPRING_BACK_DURATION = 300;

	private Scroller scroller;
	private boolean topOverScrollEnable = true;
	private boolean bottomOverScrollEnable = true;
	private float lastY;
	/**
	 * How far the view is moved: above 0 pulled down past its top, below 0 pushed up past its bottom.
	 */
	private float offset;
	private OnOverScrollListener listener;

	public OverScrollHelper(Context context) {
		scroller = new Scroller(context);
	}

	protected abstract View getView();

	/**
	 * delY is the finger's move since the last event, positive upwards. By default a view is over its
	 * top when it can scroll up no more; list helpers look at their rows instead.
	 */
	protected boolean isTopOverScrolled(int delY) {
		return delY < 0 && !getView().canScrollVertically(-1);
	}

	protected boolean isBottomOverScrolled(int delY) {
		return delY > 0 && !getView().canScrollVertically(1);
	}

	public void setTopOverScrollEnable(boolean enable) {
		topOverScrollEnable = enable;
	}

	public void setBottomOverScrollEnable(boolean enable) {
		bottomOverScrollEnable = enable;
	}

	public void setOnOverScrollListener(OnOverScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true for a move it used to drag the view past an edge; the view's own scrolling then
	 * skips that event.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw coordinates, because moving the view shifts its own ones.
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float move = lastY - y;
			lastY = y;
			int delY = Math.round(move);
			if (offset == 0 && !(topOverScrollEnable && isTopOverScrolled(delY))
					&& !(bottomOverScrollEnable && isBottomOverScrolled(delY))) {
				return false;
			}
			if (offset == 0) {
				// The view's own press and scroll handling of this gesture ends here, so releasing
				// the drag does not click an item.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				getView().onTouchEvent(cancel);
				cancel.recycle();
			}
			float next = offset - move / 2;
			// Back at the rest position, the view's own scrolling takes over again.
			if ((offset > 0 && next < 0) || (offset < 0 && next > 0)) {
				next = 0;
			}
			setOffset(next);
			if (next == 0) {
				// A fresh down lets the view's own scrolling pick up the rest of the gesture.
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				getView().onTouchEvent(down);
				down.recycle();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (offset != 0) {
				scroller.startScroll(0, (int) offset, 0, -(int) offset, SPRING_BACK_DURATION);
				getView().invalidate();
			}
			break;
		}
		return false;
	}

	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setOffset(scroller.getCurrY());
			getView().postInvalidate();
		}
	}

	private void setOffset(float y) {
		offset = y;
		getView().setTranslationY(y);
		if (listener != null) {
			listener.onOverScroll(y);
		}
	}
}
