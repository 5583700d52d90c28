/*
 * Weibo share callback screen that takes all its behavior from the Umeng base class.
 */
package com.valrono.prirenix;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
