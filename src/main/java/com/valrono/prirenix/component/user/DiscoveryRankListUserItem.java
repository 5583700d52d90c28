/*
 * List row for one ranked user, showing an avatar, nickname, weekly note count, level and an
 * optional label image. setData fills the views from a RankInfo and builds an action string that
 * opens that user's UserCenterActivity. setAction stores that string and makes the whole row
 * clickable, and onClick hands the stored string to ActionUtils. A null RankInfo hides and
 * disables the row but keeps its space.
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
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.component.level.UserLevelView;

import java.util.HashMap;

public class DiscoveryRankListUserItem extends LinearLayout implements View.OnClickListener, ActionView {
    private String action;
    private PictureView userIcon;
    private ImageView userLabel;
    private ClickableTextView userName;
    private TextView noteCount;
    private UserLevelView levelView;

    public DiscoveryRankListUserItem(Context context) {
        super(context);
        init();
    }

    public DiscoveryRankListUserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscoveryRankListUserItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DiscoveryRankListUserItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates into this view and caches the five child views, so setData and setUserLabel can
     * update them without repeated lookups.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.discovery_ranklist_user_item, this);
        userIcon = (PictureView) view.findViewById(R.id.user_icon);
        userLabel = (ImageView) view.findViewById(R.id.user_label);
        userName = (ClickableTextView) view.findViewById(R.id.user_name);
        noteCount = (TextView) view.findViewById(R.id.note_count);
        levelView = (UserLevelView) view.findViewById(R.id.user_level);
    }

    @Override
    public void setAction(String action) {
        this.action = action;
        // Attaching the listener here means the row responds to clicks only after an action has
        // been set.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);
    }

    /**
     * Null input uses INVISIBLE rather than GONE, so an empty slot keeps its size. The previous
     * action stays stored, but setEnabled(false) stops taps from running it.
     */
    public void setData(RankInfo rankInfo) {
        if (rankInfo == null) {
            setVisibility(View.INVISIBLE);
            setEnabled(false);
        }
        else {
            setVisibility(View.VISIBLE);
            setEnabled(true);
            userIcon.setOnlyDrawBorder(rankInfo.isUserOnlyDrawBorder());
            userIcon.setData(rankInfo.getUserUrl(), R.drawable.default_user_icon);
            userName.setText(rankInfo.getDecodeNickName());
            // The note count fills the format argument of the week_note_count string resource.
            String strCount = getResources().getString(R.string.week_note_count, rankInfo.getNoteCount());
            noteCount.setText(strCount);
            // For example, user id 42 gives a params map of data_id to "42" for the
            // UserCenterActivity action.
            setAction(getAction(UserCenterActivity.class, rankInfo.getUserId()));
            // 设置用户等级
            levelView.setCredit(rankInfo.getCredit());
        }
    }

    /**
     * setData never touches the label, so callers set it separately and it survives rebinding with
     * new data.
     */
    public void setUserLabel(int res) {
        userLabel.setImageResource(res);
    }

    /**
     * Passes the class's fully qualified name and a single data_id parameter to
     * ActivityOperateAction to build the action string.
     */
    private String getAction(Class tClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), getParams(id));
    }

    private HashMap<String, String> getParams(long id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data_id", String.valueOf(id));
        return params;
    }
}
