/*
 * The header of a user-center screen, showing a background banner, avatar, nickname, level, mood
 * text, and follow and private-message buttons. setData fills it from a UserExtInfo and a UserInfo
 * and remembers the user id. While attached to a window the view is registered with UserController
 * as a DataNotifier; notifyDataChange re-reads both beans for that id and calls setData again.
 * Button and avatar actions depend on whether the account is logged in, and otherwise open the
 * login/register action. setHeaderContentAlpha fades the inner content view through a
 * zero-duration alpha animator created in init.
 */
package com.valrono.prirenix.component.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.EditUserInfoActivity;
import com.valrono.prirenix.activity.SendMessageActivity;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: UsercenterHeader.java
 * @Description:个人中心头像容器
 */
public class UsercenterHeader extends RelativeLayout implements DataNotifier {
    private static final String TAG = "UsercenterHeader";
    private static String USERCONTROLLER = UserController.class.getName();
    private PictureView bgImage;
    private PictureView headPhoto;
    private ClickableRelativeLayout followBtn;
    private ClickableRelativeLayout sendPmBtn;
    private TextView usersign;
    private ClickableTextView username;
    private TextView followBtnText;
    private TextView sendPmBtnText;
    private View contentView;
    private Context context;
    /**
     * Set by setData from a non-null UserExtInfo and used by notifyDataChange to reload. It stays
     * 0 until then.
     */
    private long userId;
    private UserLevelView userLevelView;
    private ObjectAnimator animator;

    public UsercenterHeader(Context context) {
        super(context);
        init(context);
    }

    public UsercenterHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UsercenterHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public UsercenterHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Called from every constructor. The layout must be inflated and initView run before the
     * animator is pointed at contentView, because contentView is null until then.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.user_center_header_layout, this);
        initView();
        animator = new ObjectAnimator();
        animator.setTarget(contentView);
        // A zero duration makes each start() apply the target alpha at once instead of fading over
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
        followBtn = (ClickableRelativeLayout) findViewById(R.id.follow_btn);
        sendPmBtn = (ClickableRelativeLayout) findViewById(R.id.send_pm_btn);
        followBtnText = (TextView) findViewById(R.id.follow_btn_text);
        sendPmBtnText = (TextView) findViewById(R.id.send_pm_btn_text);
        contentView = findViewById(R.id.content_view);
        userLevelView = (UserLevelView) findViewById(R.id.user_level);
        // The background banner gets the only-draw-border flag and the avatar does not. What that
        // flag changes is decided inside PictureView.
        bgImage.setOnlyDrawBorder(true);
        headPhoto.setOnlyDrawBorder(false);
    }

    /**
     * Each argument is optional. A null one leaves its views unchanged, and userId only changes
     * when userExtInfo is non-null.
     */
    public void setData(UserExtInfo userExtInfo, UserInfo userInfo) {
        if (userExtInfo != null) {
            userId = userExtInfo.getUserId();
            // 设置用户头像
            String headPhotoUrl = userExtInfo.getCircleHeadUrl();
            headPhoto.setData(headPhotoUrl, R.drawable.default_user_icon);

            // 设置用户经验 等级
            userLevelView.setData(userExtInfo);
            // 用户名
            username.setData(CommonUtils.decode(userExtInfo.getNickName()));
            // 个性签名
            usersign.setText(CommonUtils.decode(userExtInfo.getMood()));
            // follow
            followBtn.setSelected(userExtInfo.isFollowed());
            followBtnText.setSelected(userExtInfo.isFollowed());
            // The button, its text and its label all follow the same flag, so the selected styling
            // and the text stay in step.
            followBtnText.setText(userExtInfo.isFollowed() ? R.string.followed_text : R.string.unfollow_text);
            // 设置关注按钮动作
            if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", String.valueOf(userExtInfo.getUserId()));
                // The follow action asks for the opposite of the current state. A followed user
                // gives follow "false".
                map.put("follow", String.valueOf(!userExtInfo.isFollowed()));
                followBtn.setAction(ControllerAction.getActionUri(UserController.class.getName(), "followUser", map));
            } else {
                followBtn.setAction(CommonUtils.getOpenLonginRegisterActivityAction());
            }
            if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
                Map<String, String> sendPmMap = new HashMap<String, String>();
                sendPmMap.put("data_id", String.valueOf(userExtInfo.getUserId()));
                sendPmBtn.setAction(ActivityOperateAction.getActivityActionUrl(SendMessageActivity.class.getName(), sendPmMap));
            } else {
                sendPmBtn.setAction(CommonUtils.getOpenLonginRegisterActivityAction());
            }
            // 设置头像点击动作
            if(AccountManager.getInsatnce().getAccountInfo().isLoginUser()){
                // A logged-in tap on the avatar opens EditUserInfoActivity with isOthers "true"
                // and the shown user's id as data_id.
                Map<String, String> map = new HashMap<String, String>();
                map.put("isOthers", String.valueOf(true));
                map.put("data_id", String.valueOf(userExtInfo.getUserId()));
                headPhoto.setAction(ActivityOperateAction.getActivityActionUrl(EditUserInfoActivity.class.getName(), map));
            }else{
                headPhoto.setAction(CommonUtils.getOpenLonginRegisterActivityAction());
            }
        }
        if (userInfo != null) {
            // The banner URL is built from the bucket and banner name given by UserInfo, with the
            // default background resource passed alongside.
            String bgUrl = CommonUtils.getNotePicUrl(userInfo.getBucket(), userInfo.getBanner());
            bgImage.setData(bgUrl, R.drawable.user_center_default_bg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach keeps UserController notifying this header
        // only while it is in a window.
        UserController.getInstance().addDataNotifier(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserController.getInstance().removeDataNotifier(this);
    }

    @Override
    public void notifyDataChange() {
        // Both beans are fetched again for the remembered id and pushed through setData. If
        // setData never had a UserExtInfo, the lookups use id 0.
        UserExtInfo userExtInfo = UserController.getInstance().getData(userId);
        UserInfo userInfo = UserController.getInstance().getInfoData(userId);
        setData(userExtInfo, userInfo);
    }

    /**
     * Deletions and additions reported through DataNotifier are ignored; only notifyDataChange
     * refreshes the header.
     */
    @Override
    public void deleteData(int type, long... id) {

    }

    @Override
    public void addData(int type, long... id) {

    }

    /**
     * The single float value is the alpha target, and with zero duration it applies immediately.
     * For example, 0.4 leaves the content visible at 40% opacity, while 0 or below hides it with
     * GONE.
     */
    public void setHeaderContentAlpha(float percent) {
        animator.setFloatValues(percent);
        animator.start();
        if (percent > 0) {
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(GONE);
        }
    }

}
