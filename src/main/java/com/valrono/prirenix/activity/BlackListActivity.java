/*
 * Shows the title bar with a back button over black_list_activity_layout. It holds no state of its
 * own and closes on back.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;

/**
 * 黑名单: title bar over BlackListFragment, which loads and shows the blocked users.
 */
public class BlackListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_list_activity_layout);
        ViewUtils.inject(this);
    }

    @Override
    protected boolean isWhiteTitleBg() {
        // True gives the tinted status bar that BaseActivity sets up for screens with a title bar.
        return true;
    }

    @OnClick(R.id.back)
    public void onBackClick(View view) {
        finish();
    }
}
