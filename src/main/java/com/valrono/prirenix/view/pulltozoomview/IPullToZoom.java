/*
 * Describes a pull-to-zoom view: its root view of type T, its header and zoom views, flags for
 * hidden header, parallax, zoom enabled and zoom in progress, and reading its settings from styled
 * attributes.
 */
package com.valrono.prirenix.view.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    public T getPullRootView();

    public View getHeaderView();

    public View getZoomView();

    public boolean isHideHeader();

    public boolean isParallax();

    public boolean isPullToZoomEnabled();

    public boolean isZooming();

    public void handleStyledAttributes(TypedArray typedArray);
}
