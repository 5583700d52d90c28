/*
 * A reusable row view showing one user's avatar, nickname, level, fan count and note count, plus a
 * follow toggle button. Callers fill it through one of three setData overloads, each taking a
 * different data bean. Every overload writes the name, avatar and counts, and rebuilds the follow
 * button's action from the user id and follow state. The UserExtInfo and RankInfo overloads also
 * give the row a click action that opens the user center for that user; setAction stores it and
 * onClick runs it through ActionUtils. The follow button is hidden when the shown user is the
 * account read into loginUserId at construction.
 */
package com.valrono.prirenix.component.user;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.bean.search.User;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.manager.StateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 头像 公共组件
 * 
 * @Title: UserInfoItem.java
 */
public class UserInfoItem extends RelativeLayout implements View.OnClickListener, ActionView {

    private UserLevelView levelView;
    /**
     * Read once when the view is constructed, so checkRightBtnVisible keeps comparing against this
     * id even if the logged-in account changes while the view lives.
     */
    private long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
    
    public UserInfoItem(Context context) {
        super(context);
        init();
    }

    public UserInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UserInfoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private ImageView leftIcon;
    private TextView leftText;
    private ImageView rightIcon;
    private TextView rightText;
    private PictureView rightBtn;
    private ClickableTextView userName;
    private PictureView userIcon;
    private String action;

    /**
     * Called from every constructor. The layout is inflated with this view as root, so v is this
     * view and each lookup searches the inflated children.
     */
    private void init() {
        View v = this.inflate(getContext(), R.layout.user_info_item, this);
        userIcon = (PictureView) v.findViewById(R.id.user_icon);
        userName = (ClickableTextView) v.findViewById(R.id.user_name);
        leftIcon = (ImageView) v.findViewById(R.id.left_icon);
        leftText = (TextView) v.findViewById(R.id.left_text);
        rightIcon = (ImageView) v.findViewById(R.id.right_icon);
        rightText = (TextView) v.findViewById(R.id.right_text);
        rightBtn = (PictureView) v.findViewById(R.id.right_btn);
        levelView = (UserLevelView) v.findViewById(R.id.user_level);
    }

    @Override
    public void setAction(String action) {
        this.action = action;
        // Registering the listener only here means taps on the row do nothing until an action has
        // been set.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);
    }

    public void setData(UserExtInfo userInfo) {
        if (userInfo == null)
            return;
        userName.setText(userInfo.getDecodeNickName());
        setUserIcon(userInfo.isOssUrl(), userInfo.getCircleHeadUrl());
        // Concatenating with an empty string turns the count into text, for example 42 becomes
        // "42".
        leftText.setText("" + userInfo.getFunsCount());
        rightText.setText("" + userInfo.getNoteCount());
        rightBtn.setSelected(userInfo.isFollowed());
        // The follow state is passed through so the button's action requests the opposite state,
        // as built in setChildAction.
        setChildAction(userInfo.getUserId(), userInfo.isFollowed());
        setAction(getActivityAction(UserCenterActivity.class, userInfo.getUserId()));
        checkRightBtnVisible(userInfo.getUserId());
        levelView.setData(userInfo);
    }

    /**
     * Hides the follow button for the viewer's own row. For example, with loginUserId 1001, user
     * 1001 gives GONE and user 1002 gives VISIBLE.
     */
    private void checkRightBtnVisible(long userId) {
        if (userId == loginUserId) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setData(RankInfo rankInfo) {
        if (rankInfo == null)
            return;
        userName.setText(rankInfo.getDecodeNickName());
        setUserIcon(rankInfo.isUserOnlyDrawBorder(), rankInfo.getUserUrl());
        // Unlike the UserExtInfo overload, the follow state comes from StateManager's "userFollow"
        // record keyed by user id, not from the bean.
        boolean isFollowed = StateManager.getInstance().isChangedState("userFollow", rankInfo.getUserId());
        rightBtn.setSelected(isFollowed);
        leftText.setText("" + rankInfo.getFunsCount());
        rightText.setText("" + rankInfo.getNoteCount());
        setChildAction(rankInfo.getUserId(), isFollowed);
        setAction(getActivityAction(UserCenterActivity.class, rankInfo.getUserId()));
        checkRightBtnVisible(rankInfo.getUserId());
        // Only the credit value is passed to the level view here, whereas the UserExtInfo overload
        // hands it the whole bean.
        levelView.setCredit(rankInfo.getCredit());


    }

    public void setData(User user) {
        if (user == null)
            return;
        // Html.fromHtml renders any markup in the nickname as styled text instead of showing the
        // raw tags.
        userName.setText(Html.fromHtml(user.getNickName()));
        setUserIcon(false, user.getHeadPhoto());
        leftText.setText(String.valueOf(user.getFunsCount()));
        rightText.setText(String.valueOf(user.getNoteCount()));
        // Only this overload sets the name colour, so a view filled here keeps the theme colour
        // after later setData calls until setUserNameTextColor changes it.
        setUserNameTextColor(getResources().getColor(R.color.theme_color));
        boolean isFollowed = StateManager.getInstance().isChangedState("userFollow", user.getId());
        rightBtn.setSelected(isFollowed);
        setChildAction(user.getId(), isFollowed);
        // This overload sets neither the row click action nor the level view, so any values from
        // an earlier setData call stay in place.
        checkRightBtnVisible(user.getId());
    }

    public void setUserNameTextColor(int color) {
        userName.setTextColor(color);
    }

    /**
     * Builds a controller action URI for UserController.followUser. For user 1002 who is already
     * followed, the map holds id "1002" and follow "false", so a tap asks to unfollow.
     */
    private void setChildAction(long userId, boolean isFollowed) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(userId));
        map.put("follow", String.valueOf(!isFollowed));
        rightBtn.setAction(ControllerAction.getActionUri(UserController.class.getName(), "followUser", map));
    }

    /**
     * The flag goes to setOnlyDrawBorder, and the default user icon resource is passed with the
     * URL to PictureView.setData.
     */
    private void setUserIcon(boolean isAdmin, String userIconUrl) {
        userIcon.setOnlyDrawBorder(isAdmin);
        userIcon.setData(userIconUrl, R.drawable.default_user_icon);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
    }

    /**
     * Replaces the follow button's action. The next setData call overwrites it again through
     * setChildAction.
     */
    public void setBtnAction(String action) {
        rightBtn.setAction(action);
    }

    /**
     * Wraps the user id as data_id, for example "1002", into an activity action URL for the given
     * class name.
     */
    private String getActivityAction(Class tClass, long userId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_id", String.valueOf(userId));
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), map);
    }

}
