package com.valrono.prirenix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * WebView placed inside a vertical ScrollView: a mostly sideways drag stays in the page (for
 * picture strips), a vertical one is left to the ScrollView. A ViewPager given with setViewPager
 * does not take the sideways drag either.
 */
public class CustomWebView extends WebView {

	private ScrollView scrollView;
	private ViewPager viewPager;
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

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scrollView != null || viewPager != null) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					boolean sideways = Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY);
					requestDisallowIntercept(sideways);
					break;
				default:
					requestDisallowIntercept(false);
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void requestDisallowIntercept(boolean disallow) {
		if (scrollView != null) {
			scrollView.requestDisallowInterceptTouchEvent(disallow);
		}
		if (viewPager != null) {
			viewPager.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
