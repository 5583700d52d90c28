package com.valrono.prirenix.component.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.Message.Notice;
import com.valrono.prirenix.bean.Message.PrivateMessage;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.PictureView;

import java.util.HashMap;
import java.util.Map;

/**
 * Row for a message in the "others" layout. It is filled either from a private message or from a
 * notice.
 */
public class SendPmOthersItem extends RelativeLayout {
    private Context context;
    private PictureView icon;
    private TextView message;
    private TextView time;

    public SendPmOthersItem(Context context) {
        super(context);
        init(context);
    }

    public SendPmOthersItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendPmOthersItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SendPmOthersItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.send_pm_others_item_layout, this);
        initView();
    }

    /**
     * 初始化试图
     */
    private void initView() {
        icon = (PictureView) findViewById(R.id.user_icon);
        message = (TextView) findViewById(R.id.message);
        time = (TextView) findViewById(R.id.time);
    }

    /**
     * Either argument may be null, and its part is then skipped. The avatar opens the user center
     * for this user.
     */
    public void setData(PrivateMessage data, UserExtInfo userExtInfo) {
        if (userExtInfo != null) {
            icon.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            icon.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            Map<String, String> param = new HashMap<>();
            param.put("data_id", String.valueOf(userExtInfo.getUserId()));
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), param);
            icon.setAction(action);
        }
        if (data != null) {
            String strTime = data.getStrTime();
            // A null or empty time removes the time line with GONE instead of showing an empty
            // gap.
            if (TextUtils.isEmpty(strTime)) {
                time.setVisibility(GONE);
            } else {
                time.setVisibility(VISIBLE);
                time.setText(strTime);
            }
            message.setText(data.getShowContent());
            message.setText(data.getShowContent());
        }
    }

    /**
     * The notice variant forces the border off and loads getHeadUrl instead of the circle head
     * URL.
     */
    public void setData(Notice data, UserExtInfo userExtInfo) {
        if (userExtInfo != null) {
            icon.setOnlyDrawBorder(false);
            icon.setData(userExtInfo.getHeadUrl(), R.drawable.default_user_icon);
            Map<String, String> param = new HashMap<>();
            param.put("data_id", String.valueOf(userExtInfo.getUserId()));
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), param);
            icon.setAction(action);
        }
        if (data != null) {
            String strTime = data.getShowTime();
            // Here the time is always made visible, even when the text is empty. This also undoes
            // a GONE left by an earlier private-message bind.
            time.setVisibility(VISIBLE);
            time.setText(strTime);
            // Notice content uses the decoded text, not getShowContent.
            message.setText(data.getDecodeContent());
        }
    }
}
