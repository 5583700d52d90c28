/*
 * Converts dp to whole pixels with the display density of the given resources, truncating: at
 * density 1.5, 3 dp gives 4.5, which is returned as 4.
 */
package com.valrono.prirenix.view.mulitanimviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                res.getDisplayMetrics()
        );
    }

}
