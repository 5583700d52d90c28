package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * WebView placed inside a vertical ScrollView: a mostly sideways drag stays in the page (for
 * picture strips), a vertical one is left to the ScrollView.
 */
public class CustomWebView extends WebView {

	private ScrollView scrollView;
	private float downX;
	private float downY;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scrollView != null) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					boolean sideways = Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY);
					scrollView.requestDisallowInterceptTouchEvent(sideways);
					break;
				default:
					scrollView.requestDisallowInterceptTouchEvent(false);
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}
