/*
 * Shows one ranked game as a row with an icon, a rank label image, the name, a follower count and
 * a post count. `setData` fills the row and sets a click action that opens `GameDetailActivity`
 * for that game id. A null entry hides the row but keeps its space, and disables it. The label
 * image is set apart through `setLabelIcon`, so the caller chooses it independently of the data.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;

import java.util.HashMap;

/**
 * 榜单游戏游戏信息
 *
 */
public class RankListGameItem extends LinearLayout implements View.OnClickListener, ActionView {

    private PictureView gameIcon;     // 游戏图标
    private ImageView gameLabelIcon;  // 游戏图标前面的标签
    private ClickableTextView gameName;        // 游戏名称
    private TextView attentionCount;  // 关注人数
    private TextView noteCount;       // 帖子数量
    /**
     * Action URI run on click; it is set by `setData`, or by an outside caller through
     * `ActionView`.
     */
    private String action;

    public RankListGameItem(Context context) {
        super(context);
        init();
    }

    public RankListGameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RankListGameItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RankListGameItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        View view = inflate(getContext(), R.layout.discovery_ranklist_game_item, this);
        gameIcon = (PictureView) view.findViewById(R.id.game_icon);
        gameLabelIcon = (ImageView) view.findViewById(R.id.game_label_icon);
        gameName = (ClickableTextView) view.findViewById(R.id.game_name);
        attentionCount = (TextView) view.findViewById(R.id.follows_count);
        noteCount = (TextView) view.findViewById(R.id.note_count);

    }

    /**
     * Each call replaces the stored action and sets this view as its own click listener.
     */
    @Override
    public void setAction(String action) {
        this.action = action;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);
    }

    public void setData(RankInfo info) {
        if (info == null) {
            // `INVISIBLE` keeps the row's space, so a short ranking does not shift the layout, and
            // disabling the row stops clicks.
            setVisibility(INVISIBLE);
            setEnabled(false);
        } else {
            setVisibility(VISIBLE);
            setEnabled(true);
            gameIcon.setData(info.getGameUrl(), R.drawable.default_pic_small);
            gameName.setText(info.getName());
            // The counts are turned into strings by concatenation; a count of 12 shows as "12".
            attentionCount.setText("" + info.getFollowCount());
            noteCount.setText("" + info.getNoteCount());
            // The action opens the detail screen with the game id as "data_id".
            setAction(getAction(GameDetailActivity.class, info.getGameId()));
        }
    }

    /**
     * Takes a drawable resource id, so the caller can mark positions such as the top ranks.
     */
    public void setLabelIcon(int imageRes) {
        gameLabelIcon.setImageResource(imageRes);
    }

    private String getAction(Class tClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), getParams(id));
    }

    /**
     * Builds the single-entry parameter map, for example "data_id" → "5" for id 5.
     */
    private HashMap<String, String> getParams(long id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data_id", String.valueOf(id));
        return params;
    }
}
