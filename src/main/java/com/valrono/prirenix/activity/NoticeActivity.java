/*
 * Hosts the notice list in a NoticeFragment, either restoring the fragment after recreation or
 * adding a new one, and passes the back and clear taps and each new launching intent on to it.
 * setClearVisibility is public so that other code can show or hide the clear button, and onDestroy
 * dismisses any progress toast still showing.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.fragment.NoticeFragment;
import com.valrono.prirenix.utlis.ToastUtils;

/**
 *@desc 通知列表页
 *
 */
public class NoticeActivity extends BaseActivity {

    @ViewInject(R.id.clear)
    private View clear;

    private NoticeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticy_activity_layout);
        ViewUtils.inject(this);
        // The fragment is restored or created only here, so onNewIntent can rely on it being set.
        fragment = (NoticeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_root);
        if (fragment == null) {
            fragment = new NoticeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_root, fragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeated launch that reaches this existing instance reloads the list instead of
        // opening a new page.
        fragment.load();
    }

    @OnClick(R.id.back_image)
    public void onBackClicked(View v) {
        finish();
    }

    @OnClick(R.id.clear)
    public void onClearClicked(View v) {
        fragment.clearNoticy();
    }

    public void setClearVisibility(boolean visibility) {
        clear.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.dismissProgress();
    }
}
