// Stand-in for the Umeng social SDK: its global switches.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static boolean DEBUG;
    public static boolean isNeedAuth;
    /** Shown by the SDK while a share is being sent; the stand-in sends none. */
    public static Dialog dialog;
}
