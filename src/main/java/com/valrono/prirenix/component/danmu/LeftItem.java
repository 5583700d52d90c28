/*
 * Builds one row from the danmu_left_item layout and binds the inherited icon, iconBg and comment
 * views during construction, so the setters can use them. setPhoto resets the avatar and then
 * loads a URL through ImageGetter. setComment sets the text. setLike swaps the bubble and icon
 * drawables and the text color between two styles, then re-applies padding.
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

public class LeftItem extends DanmuItem {

    /**
     * Drawables chosen by setLike. The two comment ids go on the text bubble and the two icon ids
     * go on iconBg; the flag selects which pair of each is used.
     */
    private int commentLikeBg = R.drawable.danmu_text_zan_left_bg;
    private int commentDislikeBg = R.drawable.danmu_text_cai_left_bg;
    private int iconLikeBg = R.drawable.danmu_icon_zan_left_bg;
    private int iconDislikeBg = R.drawable.danmu_icon_cai_left_bg;

    /**
     * Every constructor calls init after super, so the child views are bound before any setter
     * runs.
     */
    public LeftItem(Context context) {
        super(context);
        init(context);
    }

    public LeftItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LeftItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void setPhoto(String url) {
        // The default image and a zero border are applied first, so a reused row never keeps the
        // previous photo; a null or empty url leaves only this default.
        icon.setImageResource(defaultIcon);
        icon.setBorderWidth(0);
        icon.setBorderColor(0);
        if (!TextUtils.isEmpty(url)) {
            // The url kind only changes the border-drawing mode: urls accepted by isHttpUrl draw
            // the full image, others draw only the border. Both kinds are still fetched.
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
        // Padding is set again after setBackgroundResource, because a background drawable with its
        // own padding replaces the view's padding; here it is 10dp on the left and 15dp on the
        // right.
        comment.setPadding(DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 4), DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 4));
    }

    /**
     * Must run before any setter; it inflates into this view and binds icon, iconBg and comment by
     * id.
     */
    private void init(Context context) {
        inflate(context, R.layout.danmu_left_item, this);
        icon = (CustomShapeImageView) findViewById(R.id.danmu_icon);
        iconBg = findViewById(R.id.icon_bg);
        comment = (TextView) findViewById(R.id.danmu_content);
    }
}
