/*
 * Header for the user's own center page, with a background banner, avatar, nickname, mood line,
 * level area and a login prompt. During construction, the account's login state decides once
 * whether the prompt or the name area is shown. setData fills the views and points the avatar's
 * action at the login screen or the profile editor, depending on that login state. While attached
 * to a window, the header is registered with UserController as a DataNotifier, and each
 * notifyDataChange refetches both records for the stored userId and runs setData again.
 * setHeaderContentAlpha lets a caller fade out and hide the content area.
 */
package com.valrono.prirenix.component.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.EditUserInfoActivity;
import com.valrono.prirenix.activity.LoginRegistActivity;
import com.valrono.prirenix.activity.UserLevelActivity;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class SelfCenterHeader extends RelativeLayout implements DataNotifier, View.OnClickListener {

    private static final String TAG = "UsercenterHeader";

    private Context context;

    /**
     * Alpha animator on contentView, built once in init and reused by every setHeaderContentAlpha
     * call.
     */
    private ObjectAnimator animator;
    private View contentView;

    private PictureView headPhoto;
    private PictureView bgImage;
    private ClickableTextView username;
    private TextView usersign;
    private RelativeLayout rlytUserLevel;
    private String action;
    private TextView pleaseLogin;
    private LinearLayout userNameLayout;
    private UserLevelView levelView;

    /**
     * Id from the last non-null UserExtInfo passed to setData, used by notifyDataChange to
     * refetch. It stays 0 until such a call.
     */
    private long userId;

    public SelfCenterHeader(Context context) {
        super(context);
        init(context);
    }

    public SelfCenterHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelfCenterHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SelfCenterHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * initView must run before the animator is set up, because setTarget needs contentView, which
     * initView assigns.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.self_center_header_layout, this);
        initView();
        animator = new ObjectAnimator();
        animator.setTarget(contentView);
        // Zero duration makes each start() jump to the requested alpha instead of animating over
        // time.
        animator.setDuration(0);
        animator.setPropertyName("alpha");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initView() {
        headPhoto = (PictureView) findViewById(R.id.user_center_head_photo);
        bgImage = (PictureView) findViewById(R.id.user_center_bg);
        username = (ClickableTextView) findViewById(R.id.user_center_user_name);
        usersign = (TextView) findViewById(R.id.user_center_sign);
        contentView = findViewById(R.id.content);
        rlytUserLevel = (RelativeLayout) findViewById(R.id.rlyt_user_level);
        levelView = (UserLevelView) findViewById(R.id.user_level);
        pleaseLogin = (TextView) findViewById(R.id.please_login);
        userNameLayout = (LinearLayout) findViewById(R.id.user_name_layout);

        // The background always draws border-only, while the avatar's flag is just a default that
        // setData replaces from the user data.
        bgImage.setOnlyDrawBorder(true);
        headPhoto.setOnlyDrawBorder(false);

        //是否登录 决定是否显示"请登录"
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            pleaseLogin.setVisibility(VISIBLE);
            pleaseLogin.setOnClickListener(this);
            userNameLayout.setVisibility(GONE);
        } else {
            pleaseLogin.setVisibility(GONE);
            userNameLayout.setVisibility(VISIBLE);
        }
    }

    public void setData(UserExtInfo userExtInfo, UserInfo userInfo) {
        // Each argument is optional: a null UserExtInfo keeps the old avatar, name, mood, level
        // and userId, and a null UserInfo keeps the old background.
        if (userExtInfo != null) {
            userId = userExtInfo.getUserId();
            String photoUrl = userExtInfo.getCircleHeadUrl();
            headPhoto.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            headPhoto.setData(photoUrl, R.drawable.default_user_icon);
            username.setData(CommonUtils.decode(userExtInfo.getNickName()));
            usersign.setText(CommonUtils.decode(userExtInfo.getMood()));
            // The level action takes no parameters, and the level area becomes clickable only once
            // user data has arrived.
            action = ActivityOperateAction.getActivityActionUrl(UserLevelActivity.class.getName(), null);
            rlytUserLevel.setOnClickListener(this);

            // 设置用户等级
            levelView.setData(userExtInfo);
        }
        if (userInfo != null) {
            // The background URL is built from the user's bucket and banner fields.
            String bgUrl = CommonUtils.getNotePicUrl(userInfo.getBucket(), userInfo.getBanner());
            bgImage.setData(bgUrl, R.drawable.user_center_default_bg);
        }

        // This runs even when both arguments are null, so each setData call re-points the avatar
        // to match the current login state.
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            String action = ActivityOperateAction.getActivityActionUrl(LoginRegistActivity.class.getName(), null);
            headPhoto.setAction(action);
        } else {
            Map<String, String> param = new HashMap<>();
            // The editor receives the logged-in account's id, not the userId shown in this header.
            param.put("data_id", String.valueOf(AccountManager.getInsatnce().getAccountInfo().getUserId()));
            headPhoto.setAction(ActivityOperateAction.getActivityActionUrl(EditUserInfoActivity.class.getName(), param));
        }
    }

    public UserLevelView getLevelView() {
        return levelView;
    }

    @Override
    public void onClick(View v) {
        // Only the login prompt and the level area register this listener, so these two ids cover
        // every click that reaches it.
        switch (v.getId()) {
            case R.id.please_login:
                CommonUtils.openLoginRegisteActiviy(context);
                break;
            case R.id.rlyt_user_level:
                ActionUtils.runAction(context, action);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration here is paired with removal in onDetachedFromWindow, so the header receives
        // change notifications only while attached.
        super.onAttachedToWindow();
        UserController.getInstance().addDataNotifier(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserController.getInstance().removeDataNotifier(this);
    }

    @Override
    public void notifyDataChange() {
        // If userId is still 0 because setData never got user info, the lookups use id 0, and null
        // results leave the matching views unchanged.
        UserExtInfo userExtInfo = UserController.getInstance().getData(userId);
        UserInfo userInfo = UserController.getInstance().getInfoData(userId);
        setData(userExtInfo, userInfo);
    }

    @Override
    public void deleteData(int relaType, long... uid) {

    }

    @Override
    public void addData(int relaType, long... data) {

    }

    /**
     * percent is used directly as the alpha: 0.5 gives half transparency with the content still
     * visible. A value of 0 or below also sets the content GONE, so it stops taking layout space.
     */
    public void setHeaderContentAlpha(float percent) {
        animator.setFloatValues(percent);
        animator.start();

        if (percent > 0f) {
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(GONE);
        }
    }
}
