/*
 * Shows one game in a selection list with its icon, name, a follower-count hint and a toggle image
 * whose selected state means followed. `setData` fills all four from a `Game`, and `setSelect`
 * changes only the toggle so a caller can update it without rebinding. The class handles no clicks
 * itself.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.utlis.image.ImageGetter;

public class SelectGameItem extends RelativeLayout {
    private PictureView gameIcon;
    private ClickableTextView gameName;
    private ClickableTextView gameHint;
    private ImageView rightBtn;

    public SelectGameItem(Context context) {
        super(context);
        init(context);
    }

    public SelectGameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectGameItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SelectGameItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.select_game_item, this);
        gameIcon = (PictureView) view.findViewById(R.id.game_icon);
        gameName = (ClickableTextView) view.findViewById(R.id.game_name);
        gameHint = (ClickableTextView) view.findViewById(R.id.hint_text);
        rightBtn = (ImageView) view.findViewById(R.id.right_btn);
    }

    /**
     * The game must not be null, because its fields are read without a check.
     */
    public void setData(Game game) {

        // The placeholder is set first so that a reused row never keeps an earlier game's icon
        // when this game has none.
        gameIcon.setImageResource(R.drawable.default_pic_small);
        if (!TextUtils.isEmpty(game.getIcon())) {
            ImageGetter.fetchBitmap(getContext(), gameIcon, game.getIcon());
        }

        gameName.setText(game.getName());
        // The follower count is formatted into the `game_subscribe_count` string resource, so the
        // wording and placement come from resources.
        String hint = getResources().getString(R.string.game_subscribe_count, game.getFollowCount());
        gameHint.setText(hint);
        rightBtn.setSelected(game.isFollow());
    }

    /**
     * Changes only the toggle image's selected state; the name and hint stay as last set by
     * `setData`.
     */
    public void setSelect(boolean select) {
        rightBtn.setSelected(select);
    }
}
