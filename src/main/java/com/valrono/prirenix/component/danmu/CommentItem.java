/*
 * Wraps a left-facing and a right-facing danmu bubble in one view and shows one of them at a time.
 * The content setters copy the same photo, comment and like state into both bubbles, so switching
 * sides with showLeft or showRight needs no rebinding. getDirection reports the side last chosen,
 * as the string "left" or "right".
 */
package com.valrono.prirenix.component.danmu;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;

/**
 * 弹幕条目
 *
 */
public class CommentItem extends RelativeLayout {
    private int defaultIcon = R.drawable.default_user_icon;
    private LeftItem leftItem;
    private RightItem rightItem;
    private String direction;

    public CommentItem(Context context) {
        super(context);
        init(context);
    }

    public CommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public CommentItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The item sizes itself to its content rather than filling its parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        leftItem = new LeftItem(context);
        rightItem = new RightItem(context);
        addView(leftItem);
        addView(rightItem);

        // Every constructor ends here, so each new item starts on the right and getDirection is
        // never null after construction.
        showRight();
    }

    /**
     * 显示左边
     */
    public void showLeft() {
        leftItem.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden bubble in layout, so the item's measured
        // size does not change with the side shown.
        rightItem.setVisibility(View.INVISIBLE);
        direction = "left";
    }

    /**
     * 显示右边
     */
    public void showRight() {
        leftItem.setVisibility(View.INVISIBLE);
        rightItem.setVisibility(View.VISIBLE);
        direction = "right";
    }

    public void setPhoto(String path) {
        leftItem.setPhoto(path);
        rightItem.setPhoto(path);
    }

    public void setComment(String comment) {
        leftItem.setComment(comment);
        rightItem.setComment(comment);
    }

    /**
     * 设置喜欢
     *
     * @param like true 标示喜欢
     */
    public void setLike(boolean like) {
        leftItem.setLike(like);
        rightItem.setLike(like);
    }

    public String getDirection() {
        return direction;
    }
}
