/*
 * Checks a server result code: for "4001" it tells the application the token is invalid and
 * returns true, otherwise false.
 */
package com.valrono.prirenix.utlis;

import android.app.Activity;

import com.valrono.prirenix.PrireNixApp;

public class TokenInvalidUtils {

	public static boolean checkTokenInvalid(Activity activity, final String code) {
		if ("4001".equals(code)) {
			PrireNixApp app = (PrireNixApp) activity.getApplication();
			app.tokenInvalid();
            return true;
		}
        return false;
	}

}
