package com.prirenix.common.overscroll;

/**
 * Told by an OverScrollHelper each time it moves its view past an edge or back.
 */
public interface OnOverScrollListener {

	/**
	 * offset is how far the view is moved: above 0 pulled down past its top, below 0 pushed up past
	 * its bottom, 0 back at rest.
	 */
	void onOverScroll(float offset);
}
