package com.valrono.prirenix.component.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.NoticeDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.Message.Dynamic;
import com.valrono.prirenix.bean.Message.Notice;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态列表项
 *
 */
public class NotifyListItem extends RelativeLayout {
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
    private String action;
    private UserLevelView levelView;

    public NotifyListItem(Context context) {
        super(context);
        init(context);
    }

    public NotifyListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotifyListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NotifyListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so the child views exist before any setData call. The layout is
     * inflated into this view itself, so initView can find them by id.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.notify_list_item_layout, this);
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
    public void setData(Dynamic data, UserExtInfo userExtInfo) {
        // Each argument is applied on its own. A null one leaves the views it would fill showing
        // their earlier content, which stays visible when a row is reused.
        if (userExtInfo != null) {
            icon.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            icon.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            username.setData(CommonUtils.decode(userExtInfo.getNickName()));

            Map<String, String> params = new HashMap<>();
            params.put("data_id", String.valueOf(userExtInfo.getUserId()));
            // Tapping the avatar or the name opens the user center, with the user id passed as
            // data_id.
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
            icon.setAction(action);
            username.setAction(action);
            levelView.setData(userExtInfo);
        }
        if (data != null) {
            time.setText(data.getShowTime());
            message.setData(data.getShowContent());
            // A readed value above 0 means read and hides the marker; 0 or less shows it.
            // INVISIBLE keeps the marker's space, so the row layout does not shift.
            count.setVisibility(data.getReaded() > 0 ? INVISIBLE : VISIBLE);
            // In the Dynamic variant the row's own action comes from the data, not from the user.
            setAction(data.getAction());
        }
    }

    /**
     * Unlike the Dynamic variant, the name gets no user-center action and the level view is not
     * filled.
     */
    public void setData(Notice notice, UserExtInfo userExtInfo) {
        if (notice != null) {
            time.setText(notice.getShowTime());
            message.setData(notice.getDecodeContent());
            count.setVisibility(notice.getReaded() > 0 ? INVISIBLE : VISIBLE);
        }
        if (userExtInfo != null) {
            icon.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            // The default icon is set first so no earlier picture stays in place before the head
            // URL is applied.
            icon.setImageResource(R.drawable.default_user_icon);
            icon.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            username.setData(CommonUtils.decode(userExtInfo.getNickName()));

            Map<String, String> params = new HashMap<>();
            params.put("data_id", String.valueOf(userExtInfo.getUserId()));
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
            icon.setAction(action);
        }
        // This runs after the user block. The row action opens the notice detail, keyed by notice
        // id rather than user id.
        if (notice != null) {
            Map<String, String> param = new HashMap<>();
            param.put("data_id", String.valueOf(notice.getNoticeId()));
            setAction(ActivityOperateAction.getActivityActionUrl(NoticeDetailActivity.class.getName(), param));
        }
    }

    /**
     * 设置点击动作
     *
     * @param action 动作
     */
    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * 隐藏未读数
     */
    public void hideCount() {
        // INVISIBLE rather than GONE, so the layout does not move when the marker goes.
        count.setVisibility(INVISIBLE);
    }

}
