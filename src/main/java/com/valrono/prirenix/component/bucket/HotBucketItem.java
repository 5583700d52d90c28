/*
 * Renders one hot bucket entry as a picture with a coloured title strip, bound from a
 * BucketListBean.BuckentContent through setData. Binding stores the entry id and its link. A tap
 * on the title strip, or on the item itself once setAction has run, opens that link through
 * ActionUtils and reports an event carrying the stored id through EventHandler. The position
 * passed to setData picks the strip colour.
 */
package com.valrono.prirenix.component.bucket;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.fightpic.BucketListBean;
import com.valrono.prirenix.component.PictureView;

import java.util.HashMap;
import java.util.Map;

/**
 * 热水图item
 *
 */
public class HotBucketItem extends LinearLayout implements View.OnClickListener {


    private PictureView pictureView;
    private TextView tv_bucket;
    private Context context;
    private String action;
    /**
     * Entry id from the last setData call, sent as the only value in every click event map; it is
     * 0 before binding.
     */
    private long id;

    public HotBucketItem(Context context) {
        super(context);
        init();
    }

    public HotBucketItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotBucketItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public HotBucketItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        View view = inflate(getContext(), R.layout.hot_bucket_item, this);
        pictureView = (PictureView) view.findViewById(R.id.hot_bucket_image);
        tv_bucket = (TextView) view.findViewById(R.id.tv_bucket);
        // The title strip gets its own listener at construction, so it responds even before
        // setAction runs; as a clickable child it takes its own taps, so the item listener does
        // not fire for them.
        tv_bucket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtils.runAction(getContext(), action);
                handleEvent(EventHandler.LEVEL_POSSIBLE, "fightpic_click_fight_pic");
            }
        });

    }

    public void setAction(String action) {
        this.action = action;
        // Registering the listener here makes the whole item clickable only once an action has
        // been set.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);
        handleEvent(EventHandler.LEVEL_POSSIBLE, "fightpic_click_fight_pic");
    }

    /**
     * Position selects one of four strip colours for indices 0 to 3; any other index leaves the
     * strip's current background, so a reused view keeps its earlier colour.
     */
    public void setData(BucketListBean.BuckentContent info, int position) {
        pictureView.setOnlyDrawBorder(false);
        pictureView.setData(info.getAttachmentUrl(), R.drawable.default_pic_big);
        tv_bucket.setText(info.getTitle());
        id = info.getId();
        if (position == 0) {
            tv_bucket.setBackgroundResource(R.color.hot_bucket_color1);
        } else if (position == 1) {
            tv_bucket.setBackgroundResource(R.color.hot_bucket_color2);
        } else if (position == 2) {
            tv_bucket.setBackgroundResource(R.color.hot_bucket_color3);
        } else if (position == 3) {
            tv_bucket.setBackgroundResource(R.color.hot_bucket_color4);
        }

        // Binding ends by storing the link and enabling the click on the whole item.
        setAction(info.getLink());
    }

    /**
     * Builds a fresh map holding only the id, so each event reports which entry was tapped.
     */
    private void handleEvent(int eventLevel, String eventCode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        EventHandler.instance.handleEvent(eventLevel, eventCode, map);
    }
}
