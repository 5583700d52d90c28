/*
 * Shows the follows or fans list of one user inside FollowsAndFunsFragment, reading the user id
 * and the list type from the id and type query parameters of the launching intent's data URI.
 * initData must run before initView, because initView passes both values to the fragment and picks
 * the title from type.
 */
package com.valrono.prirenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.fragment.FollowsAndFunsFragment;
import com.valrono.prirenix.utlis.Log;

public class FollowsAndFunsActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    private long userId;
    private String type;
    private static final String TAG = "FollowsAndFunsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funs_follows_layout);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    private void initData() {
        Uri uri = getIntent().getData();
        try {
            // If id is missing or not a number, parseLong throws before type is read. userId then
            // stays 0 and type stays null, so the fragment is still created, but with no title.
            userId = Long.parseLong(uri.getQueryParameter("id"));
            type = uri.getQueryParameter("type");
        } catch (Exception e) {
            Log.i(TAG, "FollowsAndFunsActivity initData error", e);
        }
    }

    private void initView() {
        if ("follows".equals(type)) {
            title.setText(R.string.follow_text);
        } else if ("funs".equals(type)){
            title.setText(R.string.funs_text);
        }
        FollowsAndFunsFragment followsAndFunsFragment = new FollowsAndFunsFragment();
        followsAndFunsFragment.setType(type);
        followsAndFunsFragment.setUserId(userId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, followsAndFunsFragment).commit();
    }

    @OnClick(R.id.left)
    public void onBackClicked(View view) {
        finish();
    }
}
