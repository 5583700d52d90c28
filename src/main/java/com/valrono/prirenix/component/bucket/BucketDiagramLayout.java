/*
 * Shows one tappable row with a title and a "new" badge for a bucket-diagram entry. setContent
 * fills the title, keeps the entry's timestamp and asks PreferenceUtils whether to show the badge.
 * A tap runs the action string given to setAction, hides the badge and passes that same timestamp
 * to PreferenceUtils.setBucketDiagramIs. setContent should run before the first tap, since the tap
 * stores whatever timestamp is held then, which is empty by default.
 */
package com.valrono.prirenix.component.bucket;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.bean.fightpic.BucketDiagramTitleBean;
import com.valrono.prirenix.utlis.PreferenceUtils;

/**
 * 水桶图栏目布局
 *
 */
public class BucketDiagramLayout extends LinearLayout {

    private Context context;

    private String action;

    private RelativeLayout rl_new_image;
    private TextView tv_describe;

    /**
     * Timestamp of the entry last bound by setContent; it starts empty and is written to
     * preferences on each click.
     */
    private String fightPicTimestamp = "";

    public BucketDiagramLayout(Context context) {
        super(context);
        init(context);
    }

    public BucketDiagramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BucketDiagramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public BucketDiagramLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // Both this layout and item_bucket_diagram are inflated into this same vertical parent, so
        // their children stack in that order.
        inflate(context, R.layout.hot_topic_layout, this);
        initView();
    }

    public void setContent(BucketDiagramTitleBean bean) {
        fightPicTimestamp = bean.getData().getFight_pic_timestamp();
        tv_describe.setText(bean.getData().getFight_pic_title());
        // The badge shows only when PreferenceUtils reports true for this entry's timestamp.
        if (PreferenceUtils.getBucketDiagramIs(context, bean.getData().getFight_pic_timestamp())) {
            rl_new_image.setVisibility(View.VISIBLE);
        } else {
            rl_new_image.setVisibility(View.GONE);
        }
    }

    private void initView() {
        View view = inflate(context, R.layout.item_bucket_diagram, this);
        rl_new_image = (RelativeLayout) view.findViewById(R.id.rl_new_image);
        tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        // With a root given, inflate returns that root, so the listener sits on this whole layout
        // and any tap on it fires.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtils.runAction(getContext(), action);
                // The badge is hidden here at once, without waiting for the next setContent call.
                rl_new_image.setVisibility(View.GONE);
                PreferenceUtils.setBucketDiagramIs(context, fightPicTimestamp);
            }
        });
    }

    public void setAction(String action) {
        this.action = action;
    }
}
