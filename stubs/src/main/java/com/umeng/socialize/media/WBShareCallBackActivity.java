// Stand-in for the Umeng social SDK: the screen Weibo returns to after a share.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/** No Weibo share is ever started here, so there is nothing to hand back and it closes at once. */
public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
