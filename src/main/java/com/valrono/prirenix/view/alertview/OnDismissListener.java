/*
 * Callback with one method that receives an untyped object on dismissal.
 */
package com.valrono.prirenix.view.alertview;

public interface OnDismissListener {

	void onDismiss(Object o);
	
}
