/*
 * Hosts subclass content inside a root layout and can swap it for an empty-state view with a
 * prompt and an optional button. onCreateView inflates the shell, looks up the views, then calls
 * getContentView(inflater, root). That call adds whatever the subclass returns from
 * getContentView(inflater). showNoDataView shows exactly one of the empty-state view and the root.
 * The setters use the looked-up views directly, so they need onCreateView to have run.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.component.ClickableRelativeLayout;

/**
 * 显示数据为空的视图
 *
 */
public class BaseNoDataFragment extends BaseStateFragment {

    private View noDataView;//无数据空的视图

    private RelativeLayout root;

    private TextView noDataPromptTextView;//无数据时候的文字提示

    private ClickableRelativeLayout noDataClickView;//无数据时候点击布局

    private TextView noDataClickBtnTv;//无数据时候点击文字

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_no_data_fragment, null);
        root = (RelativeLayout) view.findViewById(R.id.layout_root);
        noDataView = view.findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty-state view goes to onNoDataClick, which subclasses can
                // override.
                onNoDataClick();
            }
        });

        noDataPromptTextView = (TextView) view.findViewById(R.id.nothing_textView);

        noDataClickView = (ClickableRelativeLayout)view.findViewById(R.id.no_data_click_btn_view);
        noDataClickBtnTv = (TextView) view.findViewById(R.id.no_data_btn_text);

        // Runs after all base views are looked up, so the setters already work inside a subclass's
        // getContentView.
        getContentView(inflater, root);
        return view;
    }

    /**
     * 获得内容视图并添加到root中, filling it (a view inflated without a parent has lost its own size)
     */
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = getContentView(inflater);
        if (view != null) {
            // Nothing is added when the subclass returns null, leaving root empty.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return view;
    }

    /**
     * 获取内容视图
     */
    public View getContentView(LayoutInflater inflater) {
        // Subclasses override this to supply their content. Returning null, as here, adds nothing.
        return null;
    }

    /**
     * 显示或者隐藏无数据界面
     *
     * @param isShow
     */
    public void showNoDataView(boolean isShow) {
        // The two views are always set opposite, so the content and the empty state never show
        // together.
        noDataView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        root.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public boolean isNoDataViewShow() {
        // Returns false before onCreateView, while noDataView is still null.
        return noDataView != null && View.VISIBLE == noDataView.getVisibility();
    }

    /**
     * 无数据时候的文字提示
     *
     * @param resStr
     */
    public void setNodataPromptText(int resStr) {
        noDataPromptTextView.setText(resStr);
    }

    /**
     * 无数据时候的文字提示
     *
     * @param resStr
     */
    public void setNodataPromptText(SpannableString resStr) {
        noDataPromptTextView.setText(resStr, TextView.BufferType.SPANNABLE);
    }

    /**
     * 设置无数据时点击按钮的显示、动作和文字
     *
     * @param isShow
     */
    public void setNodataClickBtnVisible(boolean isShow,String processUrl,int resStr) {
        noDataClickView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The action URL and text are applied whether the button is shown or hidden.
        noDataClickView.setAction(processUrl);
        noDataClickBtnTv.setText(resStr);
    }

    /**
     * 无数据界面的点击事件
     *
     */
    protected void onNoDataClick() {
        // No-Op
    }

}
