/*
 * Activity built on UploadBaseActivity that inflates the test_upload layout and injects it with
 * xUtils, which binds the btn_start click to onStartClicked.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;

public class TestActivity extends UploadBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_upload);
        ViewUtils.inject(this);


    }


    @OnClick(R.id.btn_start)
    public void onStartClicked(View view) {
    }

}
