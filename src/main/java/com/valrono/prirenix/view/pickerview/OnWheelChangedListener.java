package com.valrono.prirenix.view.pickerview;

import android.widget.NumberPicker;

/**
 * Wheel changed listener interface. <br>
 * The onChanged() method is called whenever current wheel positions is changed.
 * <br>
 * Wheel may be changed with 2 ways: from a scrolling or from setCurrentItem()
 * method.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            - the wheel view whose state has changed
	 * @param oldValue
	 *            - the old value of current item
	 * @param newValue
	 *            - the new value of current item
	 */
	void onChanged(NumberPicker wheel, int oldValue, int newValue);
}
