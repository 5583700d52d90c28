/*
 * Shows a titled page with a back button that finishes it, and asks BaseActivity for a white title
 * background.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;

public class HotActiveActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_activie_activity_layout);
        ViewUtils.inject(this);

        // Sends the moreAction event at LEVEL_POSSIBLE every time this page is created.
        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "moreAction");

        setTitle();
    }

    /**
     * Returns true instead of the base value, so BaseActivity is told this page uses a white title
     * background.
     */
    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    private void setTitle() {
        title.setText(R.string.hot_active);
    }

    @OnClick(R.id.back)
    public void onBackClick(View view){
        finish();
    }
}
