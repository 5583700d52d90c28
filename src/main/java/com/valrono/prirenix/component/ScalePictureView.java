/*
 * A PictureView that also plays an optional animation resource after the normal click handling.
 * The animation id starts at 0, so no animation plays until setAnim supplies a positive resource
 * id.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ScalePictureView extends PictureView {

	private int anim;

	public ScalePictureView(Context context) {
		super(context);
		init(context);
	}

	public ScalePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScalePictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void setData(String url, int defaultImage) {
		super.setData(url, defaultImage);
	}

	@Override
	public void onClick(View view) {
		// The parent runs the action and the event first; the animation starts on this view
		// afterwards.
		super.onClick(view);
		doAnim();
	}

	private void doAnim() {
		if (anim > 0) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), anim);
			startAnimation(animation);
		}
	}

	public void setAnim(int anim) {
		this.anim = anim;
	}
}
