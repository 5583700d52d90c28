/*
 * Builds a screen in which subclass content sits in a root layout under a pull-to-refresh frame,
 * next to a no-data panel, and showNoDataView switches between the root layout and the panel.
 * Subclasses supply content through getContentView(LayoutInflater) and the view to test for pull
 * readiness through getScrollableView. A pull first passes MyPtrHandler.checkCanDoRefresh, which
 * looks at refreshFlag and that view. It then sets isRefreshing and calls onRefreshStart. The
 * subclass ends it with setRefreshFinish. The panel's prompt, image and button are set through the
 * setNodata* methods after onCreateView has found them.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.common.stagger.MultiColumnListView;
import com.prirenix.pulltorefresh.PtrClassicFrameLayout;
import com.prirenix.pulltorefresh.PtrDefaultHandler;
import com.prirenix.pulltorefresh.PtrFrameLayout;
import com.valrono.prirenix.R;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.view.PrireNixPtrHeader;
import com.valrono.prirenix.view.scrollable.ScrollableLayout;

public class BaseNoDataRefreshFragment extends BaseStateFragment {

    /**
     * True from onRefreshBegin until setRefreshFinish, so subclasses can tell whether a pull is in
     * progress.
     */
    protected boolean isRefreshing;

    private RelativeLayout rootLayout;
    private PtrClassicFrameLayout ptrLayout;
    private ViewGroup noDataView;
    private ImageView noDataImageView;
    private TextView noDataPromptTextView;
    private ClickableRelativeLayout noDataClickView;
    private TextView noDataClickBtnTv;

    /**
     * FLAG_ENABLE allows a pull at any scroll position and FLAG_CHECK asks the scrollable view.
     * FLAG_UNABLE, like any other value, leaves checkCanDoRefresh returning false.
     */
    public final static int FLAG_ENABLE = 1;

    public final static int FLAG_CHECK = 2;

    public final static int FLAG_UNABLE = 3;

    /**
     * Read on every pull check, so a change through setRefreshFlag applies to the next pull.
     */
    private int refreshFlag = FLAG_CHECK;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. Subclass content is attached under layout_root by
        // getContentView below.
        View view = inflater.inflate(R.layout.base_no_data_refresh_fragment, null);

        rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.layout_ptr);
        noDataView = (ViewGroup) view.findViewById(R.id.no_data_view);
        // A tap anywhere on the panel goes to the onNoDataClick hook, which does nothing unless a
        // subclass overrides it.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoDataClick();
            }
        });
        noDataPromptTextView = (TextView) view.findViewById(R.id.nothing_textView);
        noDataImageView = (ImageView) view.findViewById(R.id.nothing_imageView);
        noDataClickView = (ClickableRelativeLayout) view.findViewById(R.id.no_data_click_btn_view);
        noDataClickBtnTv = (TextView) view.findViewById(R.id.no_data_btn_text);
        // Must run after rootLayout is found. Its return value is not needed here because the view
        // is already added.
        getContentView(inflater, rootLayout);
        // Depends on ptrLayout, which is assigned above.
        setupPtrView();
        return view;
    }

    /**
     * Adds the subclass view to container only when it is non-null, filling it (a view inflated
     * without a parent has lost its own size), and returns it either way.
     */
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = getContentView(inflater);
        if (contentView != null) {
            container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return contentView;
    }

    /**
     * Returning null, the default, adds nothing to the root layout.
     */
    public View getContentView(LayoutInflater inflater) {
        return null;
    }

    /**
     * Exactly one of the two is visible: show=true gives the panel VISIBLE and the root layout
     * GONE, and show=false the reverse.
     */
    public void showNoDataView(boolean show) {
        int noDataViewState = show ? View.VISIBLE : View.GONE;
        int rootLayoutState = !show ? View.VISIBLE : View.GONE;
        noDataView.setVisibility(noDataViewState);
        rootLayout.setVisibility(rootLayoutState);
    }

    /**
     * The header is registered both as the header view and as a UI handler, so it receives the
     * frame's pull state.
     */
    private void setupPtrView() {
        int padding = getResources().getDimensionPixelSize(R.dimen.ptr_padding);
        PrireNixPtrHeader header = new PrireNixPtrHeader(getActivity());
        header.setPadding(0, padding, 0, 0);
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        ptrLayout.setPtrHandler(new MyPtrHandler());

        ptrLayout.setPinContent(false);
        ptrLayout.disableWhenHorizontalMove(true);
    }

    /**
     * Hook called from onRefreshBegin with isRefreshing already true. The subclass loads data and
     * must then call setRefreshFinish.
     */
    public void onRefreshStart() {
    }

    /**
     * Clears the flag and tells the frame the refresh is complete. Without this call isRefreshing
     * stays true.
     */
    public void setRefreshFinish() {
        isRefreshing = false;
        ptrLayout.refreshComplete();
    }

    public void autoRefresh() {
        ptrLayout.autoRefresh();
    }

    /**
     * With the default null, FLAG_CHECK refuses every pull, because checkCanDoRefresh only allows
     * one when a view is returned.
     */
    public View getScrollableView() {
        return null;
    }

    public void setPtrEnable(boolean enable) {
        ptrLayout.setPtrEnable(enable);
    }

    public void setPtrAlwaysEnable(boolean enable) {
        ptrLayout.setPtrAlwalysEnable(enable);
    }

    public void setRefreshFlag(int refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * The null check lets this be called before onCreateView without throwing.
     */
    public boolean isNoDataViewShow() {
        return noDataView != null && noDataView.getVisibility() == View.VISIBLE;
    }

    public void setNodataPromptText(int resStr) {
        noDataPromptTextView.setText(resStr);
    }

    public void setNodataPromptText(SpannableString resStr) {
        noDataPromptTextView.setText(resStr, TextView.BufferType.SPANNABLE);
    }

    /**
     * Visibility applies only to the button view. The action and label are set whether it is shown
     * or hidden.
     */
    public void setNodataClickBtnVisible(boolean visible, String action, int btnText) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        noDataClickView.setVisibility(visibility);
        noDataClickView.setAction(action);
        noDataClickBtnTv.setText(btnText);
    }

    public void setNoDataImageViewVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        noDataImageView.setVisibility(visibility);
    }

    /**
     * The listener and label are set even when visible is false.
     */
    public void setNoDataBtnOnClickListener(boolean visible, View.OnClickListener listener, int btnText) {
        noDataClickView.setOnClickListener(listener);
        int visibility = visible ? View.VISIBLE : View.GONE;
        noDataClickView.setVisibility(visibility);
        noDataClickBtnTv.setText(btnText);
    }


    /**
     * Replaces the panel's children with the given view. The prompt, image and button fields keep
     * pointing at the removed views, so later setNodata* calls change views that are no longer in
     * the panel.
     */
    public void setTopicNoDataViewVisible(View view) {
        noDataView.removeAllViews();
        noDataView.addView(view);
    }

    protected void onNoDataClick() {

    }

    class MyPtrHandler extends PtrDefaultHandler {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Set before the hook runs, so isRefreshing() already reads true inside
            // onRefreshStart.
            isRefreshing = true;
            onRefreshStart();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Stays false for FLAG_UNABLE, unknown flags, and FLAG_CHECK when no scrollable view
            // is supplied.
            boolean canRefresh = false;
            if (refreshFlag == FLAG_CHECK) {
                View view = getScrollableView();
                if (view != null) {
                    // A ScrollableLayout decides for itself through canPtr, and a
                    // MultiColumnListView is checked by hand below.
                    if (view instanceof ScrollableLayout) {
                        ScrollableLayout scrollableLayout = (ScrollableLayout) view;
                        canRefresh = scrollableLayout.canPtr();
                    } else if (view instanceof MultiColumnListView) {
                        canRefresh = checkMultiColumnListViewCanDoRefresh((MultiColumnListView) view);
                    } else {
                        // Passes the subclass's scrollable view, not the frame's content, to the
                        // default check.
                        canRefresh = super.checkCanDoRefresh(frame, view, header);
                    }
                }
            } else if (refreshFlag == FLAG_ENABLE) {
                canRefresh = true;
            }
            return canRefresh;
        }

        /**
         * Allows a pull only at the very top: an empty list, or first visible position 0 with the
         * first child's top not above the padding. Example: paddingTop 10 and child top 10 allow a
         * pull, while child top 4 means the list has scrolled and blocks it.
         */
        private boolean checkMultiColumnListViewCanDoRefresh(MultiColumnListView listView) {
            boolean canPtr = true;

            boolean canScrollUp = false;
            if ((listView.getChildCount() > 0)
                    && ((listView.getFirstVisiblePosition() > 0) || (listView.getChildAt(0).getTop() < listView.getPaddingTop()))) {
                canScrollUp = true;
            }

            if (canScrollUp) {
                canPtr = false;
            }

            return canPtr;
        }
    }

}
