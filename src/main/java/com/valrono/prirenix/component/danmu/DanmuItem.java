/*
 * Abstract base for one on-screen danmu bubble. Subclasses supply the views and bind the photo,
 * text and like state, while this class runs the fade-in and fade-out animations and tracks a
 * shadow flag. showDanmu fades in with a new animator each time. hideDanmu reuses one shared
 * animator, so listeners added through setHideListener fire on every hide. A Rect can be stored
 * for whoever places the item.
 */
package com.valrono.prirenix.component.danmu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;

/**
 * 弹幕条目
 *
 */
public abstract class DanmuItem extends RelativeLayout {
    private static final String TAG = "DanmuItem";
    protected CustomShapeImageView icon;

    protected View iconBg;

    protected TextView comment;
    protected int defaultIcon = R.drawable.default_user_icon;

    /**
     * Created once per item and reused by every hideDanmu call; listeners added to it stay
     * attached.
     */
    private ObjectAnimator hideAnimator;

    /**
     * Alpha the item was last set to animate towards, used as the start value of the next
     * fade-out.
     */
    private float currentAlpha; 

    private boolean isShadow; 
    private float shadowAlpha = 0.6f;

    public DanmuItem(Context context) {
        super(context);

        initDanmuItem(context);
    }

    public DanmuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDanmuItem(context);
    }

    public DanmuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDanmuItem(context);
    }

    @TargetApi(21)
    public DanmuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initDanmuItem(context);
    }

    protected void initDanmuItem(Context context) {
        // Target and start value are set later in hideDanmu; only the property and the 500 ms
        // duration are fixed here.
        hideAnimator = new ObjectAnimator();
        hideAnimator.setPropertyName("alpha");
        hideAnimator.setDuration(500);
    }

    /**
     * 显示评论
     */
    public void showDanmu() {
        isShadow = false;
        // Always starts from 0, so showing an item that is already visible fades it back in over
        // 800 ms.
        ObjectAnimator.ofFloat(this, "alpha", 0, 1).setDuration(800).start();
        currentAlpha = 1;

        showShadow(false);
    }

    /**
     * 隐藏评论
     */
    public void hideDanmu() {
        isShadow = false;
        hideAnimator.setTarget(this);
        // Starts from the last known alpha, so a second hide in a row animates from 0 to 0 but
        // still fires the hide listeners.
        hideAnimator.setFloatValues(currentAlpha, 0);
        hideAnimator.start();

        currentAlpha = 0;
    }

    /**
     * 设置阴影
     */
    public void shadow() {
        // Repeated calls do nothing until showDanmu or hideDanmu resets the flag.
        if (!isShadow) {
            isShadow = true;
            showShadow(true);
        }
    }


    private void showShadow(boolean show) {
    }

    /**
     * 设置用户头像
     *
     * @param path
     */
    public abstract void setPhoto(String path);

    /**
     * 设置评论
     *
     * @param comment
     */
    public abstract void setComment(String comment);

    /**
     * 设置喜欢
     *
     * @param like true 标示喜欢
     */
    public abstract void setLike(boolean like);

    private Rect rect;

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    public void setHideListener(Animator.AnimatorListener animatorListener) {
        // addListener accumulates, so each listener passed here fires on every later hide.
        hideAnimator.addListener(animatorListener);
    }
}
