/*
 * A compact ranking row showing a user's avatar, nickname, level and a note-count label with an
 * inline icon, plus a follow toggle. Its only data entry point, setData(RankInfo, String), reads
 * the follow state from StateManager and picks a week, month or total label from the type string.
 * It then wires the follow button and the row's click action; setAction stores that action and
 * onClick runs it through ActionUtils. The follow button is hidden for the account id captured
 * when the view was constructed.
 */
package com.valrono.prirenix.component.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.camera.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 头像 公共组件
 * 
 * @Title: UserInfoItem2.java
 */
public class UserInfoItem2 extends RelativeLayout implements View.OnClickListener, ActionView {
    private UserLevelView levelView;
    /**
     * Captured once at construction and never refreshed afterwards.
     */
    private long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();

    public UserInfoItem2(Context context) {
        super(context);
        init();
    }

    public UserInfoItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserInfoItem2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UserInfoItem2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private TextView noteCount;
    private PictureView rightBtn;
    private ClickableTextView userName;
    private PictureView userIcon;
    private String action;

    /**
     * Called from every constructor. It inflates user_info_item2 with this view as root and caches
     * the child views that setData writes.
     */
    private void init() {
        View v = this.inflate(getContext(), R.layout.user_info_item2, this);
        userIcon = (PictureView) v.findViewById(R.id.user_icon);
        userName = (ClickableTextView) v.findViewById(R.id.user_name);
        noteCount = (TextView) v.findViewById(R.id.note_count);
        rightBtn = (PictureView) v.findViewById(R.id.right_btn);
        levelView = (UserLevelView) v.findViewById(R.id.user_level);
    }

    @Override
    public void setAction(String action) {
        this.action = action;
        // Before this call the row has no click listener, so taps do nothing.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);
    }

    private void checkRightBtnVisible(long userId) {
        if (userId == loginUserId) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setData(RankInfo rankInfo, String type) {
        if (rankInfo == null)
            return;
        userName.setText(rankInfo.getDecodeNickName());
        setUserIcon(rankInfo.isUserOnlyDrawBorder(), rankInfo.getUserUrl());
        // Follow state is looked up in StateManager under "userFollow" by user id, not taken from
        // the RankInfo bean.
        boolean isFollowed = StateManager.getInstance().isChangedState("userFollow", rankInfo.getUserId());
        rightBtn.setSelected(isFollowed);
        // 添加 发表帖子数量图标及文字
        Context ctx = getContext();
        Drawable drawable = ctx.getResources().getDrawable(R.drawable.note_icon);
        // ImageSpan draws the drawable within its bounds, so without this call the icon has no
        // size. Here it spans 1 to 10 dip horizontally and 0 to 10 dip vertically, giving 9 by 10
        // after DensityUtil.dip2px.
        drawable.setBounds(DensityUtil.dip2px(ctx, 1), 0, DensityUtil.dip2px(ctx, 10), DensityUtil.dip2px(ctx, 10));// 设置边界
        // ALIGN_BASELINE sits the icon's bottom on the text baseline instead of the line's
        // descent.
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        String content = "";
        // "week" and "month" select their own format strings, while any other value, including
        // null, falls back to the total note count string. The constant-first equals makes a null
        // type safe.
        if ("week".equals(type)) {
            content = getResources().getString(R.string.user_note_week_count, rankInfo.getNoteCount());
        } else if ("month".equals(type)) {
            content = getResources().getString(R.string.user_note_month_count, rankInfo.getNoteCount());
        } else {
            content = getResources().getString(R.string.user_note_count, rankInfo.getNoteCount());
        }
        SpannableString spannableString = new SpannableString(content);
        // The span covers index 0 to 1, so the icon replaces the first character of the formatted
        // string. That string therefore needs at least one character before the text meant to be
        // shown.
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        noteCount.setText(spannableString);
        // The current follow state is passed so the built action requests the opposite state.
        setChildAction(rankInfo.getUserId(), isFollowed);
        setAction(getActivityAction(UserCenterActivity.class, rankInfo.getUserId()));
        checkRightBtnVisible(rankInfo.getUserId());
        levelView.setCredit(rankInfo.getCredit());

    }

    /**
     * Puts id and the inverted follow flag into a UserController.followUser action URI. For
     * example, not followed gives follow "true".
     */
    private void setChildAction(long userId, boolean isFollowed) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(userId));
        map.put("follow", String.valueOf(!isFollowed));
        rightBtn.setAction(ControllerAction.getActionUri(UserController.class.getName(), "followUser", map));
    }

    private void setUserIcon(boolean isAdmin, String userIconUrl) {
        userIcon.setOnlyDrawBorder(isAdmin);
        userIcon.setData(userIconUrl, R.drawable.default_user_icon);
    }

    /**
     * Builds the activity action URL with the user id under data_id.
     */
    private String getActivityAction(Class tClass, long userId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_id", String.valueOf(userId));
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), map);
    }

}
