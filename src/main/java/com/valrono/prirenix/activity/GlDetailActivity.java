package com.valrono.prirenix.activity;

import android.os.Bundle;

import com.valrono.prirenix.R;

/**
 * 攻略详情: only shows the layout holding GlDetailFragment, which reads data_id from this
 * screen's intent URI.
 */
public class GlDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_detail_activity_layout);
    }

}
