package com.valrono.prirenix.preview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable picture of the picture-details screen; touchEnable switches pinch, double-tap and pan
 * on or off.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void touchEnable(boolean enable) {
		setZoomable(enable);
	}
}
