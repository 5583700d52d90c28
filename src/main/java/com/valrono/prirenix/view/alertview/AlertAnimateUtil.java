/*
 * Maps a Gravity value to an animation resource: CENTER gets a fade in or out, BOTTOM a slide in
 * or out, and any other value, including combined flags, returns -1.
 */
package com.valrono.prirenix.view.alertview;

import android.view.Gravity;

import com.valrono.prirenix.R;

public class AlertAnimateUtil {

	private static final int INVALID = -1;

	static int getAnimationResource(int gravity, boolean isInAnimation) {
		int animId = INVALID;
		switch (gravity) {
		case Gravity.CENTER:
			animId = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
			break;
		case Gravity.BOTTOM:
			animId = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
			break;
		}
		return animId;
	}

}
