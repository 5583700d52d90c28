package com.valrono.prirenix.component.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.SendMessageActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.Message.PrivateMessage;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 私信列表项
 *
 */
public class PmListItem extends RelativeLayout implements ActionView, OnClickListener {
    private Context context;
    // 头像
    private PictureView icon;
    // 用户名
    private ClickableTextView username;
    // 消息
    private ClickableTextView message;
    // 时间
    private TextView time;
    // 未读数
    private TextView count;
    // 动作
    private String action;
    private UserLevelView levelView;

    public PmListItem(Context context) {
        super(context);
        init(context);
    }

    public PmListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PmListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PmListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.pm_list_item_layout, this);
        initView();
    }

    /**
     * 初始化试图
     */
    private void initView() {
        icon = (PictureView) findViewById(R.id.user_icon);
        username = (ClickableTextView) findViewById(R.id.username);
        message = (ClickableTextView) findViewById(R.id.message);
        time = (TextView) findViewById(R.id.time);
        count = (TextView) findViewById(R.id.count);
        levelView = (UserLevelView) findViewById(R.id.level_view);
    }

    /**
     * 设置数据
     */
    public void setData(PrivateMessage data, UserExtInfo userExtInfo) {
        if (data != null) {
            time.setText(data.getShowTime());
            message.setData(data.getShowContent());
            // A positive count is shown as a number; for example, 3 shows "3". Zero or less
            // removes the badge with GONE, unlike hideCount, which only makes it INVISIBLE.
            int num = data.getUnReadCount();
            if (num > 0) {
                count.setVisibility(VISIBLE);
                // The int is turned into a String first. Passed directly to setText, an int is
                // read as a string resource id.
                count.setText("" + num);
            } else {
                count.setVisibility(GONE);
            }
        }
        if (userExtInfo != null) {
            icon.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            icon.setImageResource(R.drawable.default_user_icon);
            icon.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            username.setData(CommonUtils.decode(userExtInfo.getNickName()));

            Map<String, String> map = new HashMap<>();
            map.put("data_id", String.valueOf(userExtInfo.getUserId()));
            // The row action opens SendMessageActivity for this user, while the avatar alone opens
            // the user center. The action is set only when userExtInfo is present; otherwise the
            // earlier value stays.
            setAction(ActivityOperateAction.getActivityActionUrl(SendMessageActivity.class.getName(), map));

            Map<String, String> params = new HashMap<>();
            params.put("data_id", String.valueOf(userExtInfo.getUserId()));
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
            icon.setAction(action);
            levelView.setData(userExtInfo);
        }
    }

    /**
     * 隐藏未读数
     */
    public void hideCount() {
        count.setVisibility(INVISIBLE);
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @Override
    public void onClick(View v) {
        // Runs the last action given to setAction, with this view's stored context.
        ActionUtils.runAction(context, action);
    }
}
