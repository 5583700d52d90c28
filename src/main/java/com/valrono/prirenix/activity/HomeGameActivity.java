/*
 * Hosts HomeGameFragment under a fixed title, with a back button that finishes the page.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.fragment.HomeGameFragment;

/**
 * 首页 显示全部游戏圈
 */
public class HomeGameActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    private HomeGameFragment homeGameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_game);
        ViewUtils.inject(this);

        setTitle();
        setFragment();
    }

    private void setTitle() {
        title.setText(R.string.more_circle);
    }

    private void setFragment() {
        // After a recreation the fragment manager has already restored the fragment into
        // fragment_root. Reusing it here keeps a second copy from being added on top of it.
        homeGameFragment = (HomeGameFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_root);
        if (homeGameFragment != null) {
            return;
        }
        homeGameFragment = new HomeGameFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_root, homeGameFragment).commit();
    }

    @OnClick(R.id.back)
    public void onBackClick(View view) {
        finish();
    }
}
