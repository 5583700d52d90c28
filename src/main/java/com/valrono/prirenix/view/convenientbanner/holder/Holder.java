/*
 * Banner item contract: build a view from a context, then fill it with the data for each position.
 */
package com.valrono.prirenix.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);

}
