/*
 * Callback with one method that returns a boolean when back is pressed.
 */
package com.valrono.prirenix.view.alertview;

public interface OnBackPressListener {

	boolean onBackPress();

}
