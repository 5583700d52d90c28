/*
 * Grid cell that shows one banner picture and a selection marker. Every constructor inflates the
 * layout and looks up both child views; after that, setData loads the banner picture and
 * setSelected toggles the marker.
 */
package com.valrono.prirenix.component.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.user.Banner;
import com.valrono.prirenix.component.PictureView;

public class BannerGridItem extends RelativeLayout {

    private Context context;

    private PictureView bannerImg;

    private ImageView sel;

    public BannerGridItem(Context context) {
        super(context);
        init(context);
    }

    public BannerGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BannerGridItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so initView's lookups run only after the layout has been
     * inflated into this view; before inflation they would find no children.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.banner_grid_item_layout, this);
        initView();
    }

    private void initView() {
        bannerImg = (PictureView) findViewById(R.id.banner);
        sel = (ImageView) findViewById(R.id.img_sel);
    }

    /**
     * A null banner leaves the cell untouched, including whatever picture a reused cell showed
     * before.
     */
    public void setData(Banner banner) {
        if (banner != null) {
            bannerImg.setImageResource(R.drawable.default_pic_small); // 加载默认的图片，以处理复用效果
            bannerImg.setData(banner.getImgUrl(), R.drawable.default_pic_small);
        }
    }

    /**
     * The selected flag goes to the marker image instead of this layout, so only the marker's
     * state changes.
     */
    @Override
    public void setSelected(boolean selecte) {
        sel.setSelected(selecte);
    }
}
