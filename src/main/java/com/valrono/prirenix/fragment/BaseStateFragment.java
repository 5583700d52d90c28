/*
 * Keeps lifecycle flags for subclasses. isAttached runs from onAttach to onDetach and
 * isViewCreated from onViewCreated to onDestroyView. isShowing becomes true in onViewCreated or
 * onShow and false in onHidden. It also pads a root view below the status bar on demand. Overrides
 * must call super to keep these flags correct.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ToastUtils;

public class BaseStateFragment extends Fragment {

    protected boolean isViewCreated;
    protected boolean isAttached;
    protected boolean isShowing;

    protected int statusBarHeight;

    public void onShow() {
        isShowing = true;
    }

    public void onHidden() {
        isShowing = false;
        // Hiding also dismisses any progress indicator shown through ToastUtils.
        ToastUtils.dismissProgress();
    }

    private void checkNetWork() {
        CommonUtils.showNetWorkDialog(getActivity());
    }

    /**
     * Below the API level checked here, the padding is left untouched. The height is fetched once
     * and cached, though a cached 0 is fetched again next time.
     */
    protected void setFragmentRootFitSystemWindow(View view, boolean fitSystemWindow) {
        if (Build.VERSION.SDK_INT >= 0x13) {
            if (fitSystemWindow) {
                if (statusBarHeight == 0) {
                    statusBarHeight = getStatusBarHeight();
                }
                view.setPadding(0, statusBarHeight, 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    private int getStatusBarHeight() {
        return CommonUtils.getStatusBarHeight(getActivity());
    }

    public void onTabDoubleClick() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // A freshly created view counts as showing even if onShow was never called.
        isShowing = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }
}
