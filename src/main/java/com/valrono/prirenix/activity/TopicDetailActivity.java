/*
 * Topic detail screen whose only work on creation is inflating topic_detail_activity_layout.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;

import com.valrono.prirenix.R;

public class TopicDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_activity_layout);
    }

}
