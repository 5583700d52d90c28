/*
 * Row showing one user's avatar, nickname and a follow button. setData takes the follow state from
 * StateManager instead of from the user data, and marks the button selected when the user is
 * followed. It then gives the button its own controller action, which asks UserController's
 * followUser for the opposite state. The row itself gets an action that opens UserCenterActivity
 * for that user, and onClick runs that stored action through ActionUtils. Until setData receives
 * non-null data, no listener is attached and the row ignores clicks.
 */
package com.valrono.prirenix.component.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.manager.StateManager;

import java.util.HashMap;
import java.util.Map;

public class FindUserItem extends RelativeLayout implements View.OnClickListener, ActionView {

    private Context mContext;

    private PictureView userIcon;

    private TextView userName;

    private PictureView fellowBtn;

    private String action;

    public FindUserItem(Context context) {
        super(context);
        init(context);
    }

    public FindUserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FindUserItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public FindUserItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 初始化布局
     */
    private void init(Context context) {
        mContext = context;
        View view = View.inflate(mContext, R.layout.find_user_item_layout, this);
        userIcon = (PictureView) view.findViewById(R.id.user_icon);
        fellowBtn = (PictureView) view.findViewById(R.id.right_btn);
        userName = (TextView) view.findViewById(R.id.tv_username);
    }

    /**
     * @param userExtInfo 设置用户数据
     */
    public void setData(UserExtInfo userExtInfo) {
        // Null input leaves every view and both actions as they were.
        if (userExtInfo != null) {
            userName.setText(userExtInfo.getDecodeNickName());

            setUserIcon(userExtInfo.isOssUrl(), userExtInfo.getCircleHeadUrl());
            // The lookup is keyed by "userFollow" and the user id, so a follow change recorded in
            // StateManager shows up the next time the row is bound.
            boolean isFollow = StateManager.getInstance().isChangedState("userFollow", userExtInfo.getUserId());
            fellowBtn.setSelected(isFollow);
            setChildAction(userExtInfo.getUserId(), isFollow);
            setAction(getActivityAction(UserCenterActivity.class, userExtInfo.getUserId()));
        }
    }

    /**
     * 设置用户头像
     *
     * @param isOssUrl 是否是远程图片
     * @param url      图片地址
     */
    private void setUserIcon(boolean isOssUrl, String url) {
        // isOssUrl is passed on unchanged as the avatar's only-draw-border flag.
        userIcon.setOnlyDrawBorder(isOssUrl);
        userIcon.setData(url, R.drawable.default_user_icon);
    }

    /**
     * @param uid      用户id
     * @param isFollow 是否关注
     */
    private void setChildAction(long uid, boolean isFollow) {
        // Worked example: for uid 7 who is currently followed, the map becomes id="7" and
        // follow="false", so a tap requests an unfollow.
        Map<String, String> followMap = new HashMap<String, String>();
        followMap.put("id", String.valueOf(uid));
        followMap.put("follow", String.valueOf(!isFollow)); // 需求传递当前状态，而服务器需要的是改后的状态
        // The action names UserController by its class name and followUser as the method, with the
        // map as its arguments.
        fellowBtn.setAction(ControllerAction.getActionUri(UserController.class.getName(), "followUser", followMap));
    }

    /**
     * 获取当前Activity的action
     *
     * @param tClass 目标Activity的类
     * @param uid    用户id
     * @return action链接
     */
    private String getActivityAction(Class tClass, long uid) {
        // Uses the same single data_id key as the other user rows, so UserCenterActivity receives
        // the user id as a string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("data_id", String.valueOf(uid));
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), params);
    }

    @Override
    public void setAction(String action) {
        // Storing the action and attaching the listener together means a click never runs before
        // an action exists.
        this.action = action;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);
    }
}
