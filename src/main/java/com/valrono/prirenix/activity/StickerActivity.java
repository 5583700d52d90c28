/*
 * Sticker selection screen: after the layout is inflated and the views are injected, setupView
 * sets the title and the back row finishes the activity. The four category layouts (mine, batch,
 * cartoon, words) are injected fields, and the same ids are bound to their own @OnClick methods.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.view.SelectableLayout;

/**
 * 选择表情的页面
 */
public class StickerActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.sticker_mine)
    private SelectableLayout StickerMineView;
    @ViewInject(R.id.sticker_batch)
    private SelectableLayout StickerBatchView;
    @ViewInject(R.id.sticker_cartoon)
    private SelectableLayout StickerCartoonView;
    @ViewInject(R.id.sticker_words)
    private SelectableLayout StickerWordsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_layout);
        // Must run after setContentView so titleTv is bound before setupView uses it.
        ViewUtils.inject(this);
        setupView();
    }

    private void setupView() {
        titleTv.setText(R.string.choose_sticker);
    }

    @OnClick(R.id.back_layout)
    public void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.sticker_mine)
    public void onMineClick(View view) {
    }

    @OnClick(R.id.sticker_batch)
    public void onBatchClick(View view) {

    }

    @OnClick(R.id.sticker_cartoon)
    public void onCartoonClick(View view) {

    }

    @OnClick(R.id.sticker_words)
    public void onWordsClick(View view) {

    }
}
