/*
 * Cell for one recommended user, showing an avatar, nickname, follower count and level. setData
 * fills the views from a RecommendInfo and sets an action that opens UserCenterActivity for that
 * user. setAction stores that string and attaches the click listener, and onClick passes the
 * stored string to ActionUtils. A null RecommendInfo makes the cell invisible and disabled but
 * keeps its space in the layout.
 */
package com.valrono.prirenix.component.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;

import java.util.HashMap;
import java.util.Map;

public class StarUserItem extends LinearLayout implements View.OnClickListener {
    private PictureView userIcon;
    private ImageView userSelectView;
    private ClickableTextView userName;
    private TextView funsCount;
    private String action;
    private UserLevelView levelView;

    public StarUserItem(Context context) {
        super(context);
        init();
    }

    public StarUserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StarUserItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public StarUserItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.star_user_item, this);
        userIcon = (PictureView) view.findViewById(R.id.userIcon);
        userSelectView = (ImageView) view.findViewById(R.id.select_image);
        userName = (ClickableTextView) view.findViewById(R.id.user_name);
        funsCount = (TextView) view.findViewById(R.id.follows_count);
        levelView = (UserLevelView) view.findViewById(R.id.user_level);
    }

    /**
     * Public, so a caller can replace the action that setData built; the listener is attached only
     * once an action has been set.
     */
    public void setAction(String action) {
        this.action = action;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);
    }

    public void setData(RecommendInfo recommendInfo) {
        if (recommendInfo == null) {
            // INVISIBLE keeps the slot's size so neighbouring cells don't shift, and
            // setEnabled(false) stops taps from running the previous user's action.
            setVisibility(View.INVISIBLE);
            setEnabled(false);
        }
        else {
            setVisibility(View.VISIBLE);
            setEnabled(true);
            userIcon.setOnlyDrawBorder(recommendInfo.isUserOnlyDrawBorder());
            String url = recommendInfo.getUserImageUrl();
            userIcon.setData(url, R.drawable.default_user_icon);
            userName.setText(recommendInfo.getDecodeNickName());
            // Appending an empty string turns the count into its decimal text, so 1203 shows as
            // "1203".
            funsCount.setText(recommendInfo.getFunsCount() + "");
            Map<String, String> params = new HashMap<String, String>();
            // The user id goes in as a string under data_id, e.g. 42 becomes "42", the same key
            // the other user rows use for UserCenterActivity.
            params.put("data_id", String.valueOf(recommendInfo.getUserId()));
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
            setAction(action);
            // 设置用户等级
            levelView.setCredit(recommendInfo.getCredit());
        }
    }
}
