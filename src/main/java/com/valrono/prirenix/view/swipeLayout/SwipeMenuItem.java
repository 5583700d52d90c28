/*
 * Holds the look and id of one menu button; SwipeRow reads it once when building the row's
 * buttons.
 */
package com.valrono.prirenix.view.swipeLayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a SwipeMenu. Width is in pixels, title size in sp.
 */
public class SwipeMenuItem {

    /**
     * Used to resolve title strings and background drawables at the moment they are set.
     */
    private final Context context;
    private int id;
    private String title;
    /**
     * 0, the default, leaves the button at the TextView's own text size.
     */
    private int titleSize;
    private int titleColor;
    private Drawable background;
    /**
     * Sets the button width and is added to the row's menuWidth; the default 0 gives a button with
     * no width.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int resId) {
        this.background = ContextCompat.getDrawable(context, resId);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    int getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }
}
