/*
 * Builds one row from the danmu_right_item layout, binding the inherited icon, comment and iconBg
 * views in every constructor. setPhoto shows the default avatar and then fetches the given url,
 * setComment sets the text, and setLike picks right-side drawables and a text color for the flag.
 * Its logic matches LeftItem; only the layout, the drawables and the horizontal padding differ.
 */
package com.valrono.prirenix.component.danmu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;

public class RightItem extends DanmuItem {

    private static final String TAG = "RightItem";
    /**
     * Right-side drawables: the comment ids style the text bubble and the icon ids style iconBg,
     * one of each chosen by setLike.
     */
    private int commentLikeBg = R.drawable.danmu_text_zan_right_bg;
    private int commentDislikeBg = R.drawable.danmu_text_cai_right_bg;
    private int iconLikeBg = R.drawable.danmu_icon_zan_right_bg;
    private int iconDislikeBg = R.drawable.danmu_icon_cai_right_bg;

    public RightItem(Context context) {
        super(context);
        init(context);
    }

    public RightItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RightItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Binds the three inherited views from the inflated layout; the setters depend on this having
     * run.
     */
    private void init(Context context) {
        inflate(context, R.layout.danmu_right_item, this);
        icon = (CustomShapeImageView) findViewById(R.id.danmu_icon);
        comment = (TextView) findViewById(R.id.danmu_content);
        iconBg = findViewById(R.id.icon_bg);
    }

    @Override
    public void setPhoto(String url) {
        // Resetting first means an empty or null url ends with just the default image and no
        // border, instead of a stale photo.
        icon.setImageResource(defaultIcon);
        icon.setBorderWidth(0);
        icon.setBorderColor(0);
        if (!TextUtils.isEmpty(url)) {
            // http urls draw the whole image; any other non-empty value sets only-draw-border, and
            // both are passed to ImageGetter.
            if (CommonUtils.isHttpUrl(url)) {
                icon.setOnlyDrawBorder(false);
            } else {
                icon.setOnlyDrawBorder(true);
            }
            ImageGetter.fetchBitmap(getContext(), icon, url);
        }
    }

    @Override
    public void setComment(String text) {
        comment.setText(text);
    }

    @Override
    public void setLike(boolean like) {
        if (like) {
            comment.setBackgroundResource(commentLikeBg);
            iconBg.setBackgroundResource(iconLikeBg);
            comment.setTextColor(Color.parseColor("#f8f8f8"));
        } else {
            comment.setBackgroundResource(commentDislikeBg);
            iconBg.setBackgroundResource(iconDislikeBg);
            comment.setTextColor(Color.parseColor("#afffe0"));
        }
        // Re-applied because the new background can override padding; the sides are mirrored from
        // LeftItem, with 15dp on the left and 10dp on the right.
        comment.setPadding(DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 4), DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 4));
    }
}
