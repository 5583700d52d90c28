/*
 * Callback that receives only the int position of a clicked item.
 */
package com.valrono.prirenix.view.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);

}
