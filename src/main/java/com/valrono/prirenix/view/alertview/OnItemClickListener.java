/*
 * Callback that receives an untyped object and an int position on item click.
 */
package com.valrono.prirenix.view.alertview;

public interface OnItemClickListener {

	void onItemClick(Object o, int position);

}
