/*
 * Shows the app name followed by " V" and the build's version name under a tinted title bar. The
 * back button closes it, and other screens open it through toAboutUsActivity.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.BuildConfig;
import com.valrono.prirenix.R;

/**
 * 关于我们: shows the app name and its version.
 */
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.version)
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity_layout);
        // Injection has to come after setContentView, since versionTv is looked up in the layout
        // just set.
        ViewUtils.inject(this);
        // The version comes from BuildConfig, so a build named 2.1.0 shows the app name followed
        // by " V2.1.0".
        versionTv.setText(getString(R.string.app_name) + " V" + BuildConfig.VERSION_NAME);
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    @OnClick(R.id.back)
    public void onBackClick(View view) {
        finish();
    }

    public static void toAboutUsActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }
}
