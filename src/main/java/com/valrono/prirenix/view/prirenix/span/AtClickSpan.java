/*
 * Clickable span for a user mention. On click it checks that the current account is available. It
 * then runs the action that CustomClickSpan's getAction builds from the user name, aimed at
 * UserCenterActivity.
 */
package com.valrono.prirenix.view.prirenix.span;

import android.content.Context;
import android.view.View;

import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.user.UserExtInfo;

/**
 * 点击用户名进入用户中心
 */
public class AtClickSpan extends CustomClickSpan {
    private String userName;
    private UserExtInfo extInfo;

    /**
     * Takes the name from the info's nickname, so extInfo must not be null.
     */
    public AtClickSpan(Context context, UserExtInfo extInfo, int start, int end, int color) {
        super(context, start, end, color);
        this.extInfo = extInfo;
        this.userName = extInfo.getNickName();
    }

    public AtClickSpan(Context context, String userName, int start, int end, int color) {
        super(context, start, end, color);
        // Strips only the first "@": "@bob" becomes "bob". This constructor leaves extInfo null.
        this.userName = userName.replaceFirst("@", "");
    }

    public UserExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(UserExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public void onClick(View widget) {
        // Clicks do nothing when the current account info is not available.
        if (AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
            ActionUtils.runAction(context, getAction(userName));
        }
    }

    @Override
    protected String getClassName() {
        return UserCenterActivity.class.getName();
    }
}
