/*
 * Draws one cell of the hot-games strip in one of two modes, chosen by `HotGame.isMore()`. A
 * normal game shows its icon and a shortened name, and the icon opens `GameDetailActivity` with
 * the game id. The "more" cell shows a circle image and a label, and clicks on it run a stored
 * action that opens `HomeGameActivity`. Because the list recycles cells, the normal branch first
 * undoes what the "more" branch set on the background view and the label.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.HomeGameActivity;
import com.valrono.prirenix.bean.game.HotGame;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;

public class HotGameItem extends RelativeLayout implements View.OnClickListener {
    private PictureView gameIcon;
    private TextView name;
    private View bgView;
    private View moreText;
    /**
     * Action run by `onClick`; only the "more" branch of `setData` assigns it.
     */
    private String moreCircleAction;

    public HotGameItem(Context context) {
        super(context);
        init(context);
    }

    public HotGameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotGameItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HotGameItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        inflate(context, R.layout.hot_game_item_layout, this);
        initView();
    }

    private void initView() {
        bgView = findViewById(R.id.icon_bg);
        moreText = findViewById(R.id.more_text);
        gameIcon = (PictureView) findViewById(R.id.game_icon);
        name = (TextView) findViewById(R.id.name);
    }

    /**
     * A null game leaves the cell unchanged.
     */
    public void setData(HotGame game) {
        if (game != null) {
            if (!game.isMore()) {
                // These resets drop the "more" cell's background click handling and label, in case
                // this view last showed the "more" entry.
                bgView.setBackgroundResource(R.drawable.transparent);
                bgView.setOnClickListener(null);
                bgView.setClickable(false);
                moreText.setVisibility(GONE);
                gameIcon.setVisibility(VISIBLE);
                // The icon URL is built from the bucket and path, and `default_pic_small` is the
                // fallback image.
                gameIcon.setData(CommonUtils.getNotePicUrl(game.getIcoBucket(), game.getIcoUrl()), R.drawable.default_pic_small);
                gameIcon.setAction(getAction(GameDetailActivity.class, game.getGameId()));
                String gameName = game.getName();
                // Names longer than five characters keep their first four and get "..." appended,
                // so "Dragonfly" becomes "Drag...". A five-character name is shown whole.
                if (!TextUtils.isEmpty(gameName) && gameName.length() > 5) {
                    gameName = gameName.substring(0, 4) + "...";
                }
                name.setText(gameName);
            } else {
                gameIcon.setImageResource(R.drawable.bg_more_circle);
                moreText.setVisibility(VISIBLE);
                // Both the icon and the background forward to `onClick`, so the whole cell opens
                // the game home screen.
                gameIcon.setOnClickListener(this);
                name.setText("");
                // No parameters are passed, since the target screen is not tied to one game.
                moreCircleAction = ActivityOperateAction.getActivityActionUrl(HomeGameActivity.class.getName(), null);
                bgView.setOnClickListener(this);
            }

        }
    }

    private String getAction(Class tClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), getParams(id));
    }

    /**
     * The game id travels as the "data_id" parameter; id 7 gives "data_id" → "7".
     */
    private HashMap<String, String> getParams(long id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data_id", String.valueOf(id));
        return params;
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), moreCircleAction);
    }
}
