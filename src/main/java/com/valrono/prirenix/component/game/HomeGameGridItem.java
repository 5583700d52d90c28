/*
 * Shows a game tile with a follow button underneath, and builds that button's follow action.
 * Either `setData` overload fills the inner `GameGridItem`, marks the button selected when the
 * game is followed, and gives it a `GameController` "followGame" action URI. That URI carries the
 * game id and the state to switch to, so a followed game gets `Game.UNFOLLOW` and an unfollowed
 * one gets `Game.FOLLOWED`. A separate action string set through `setAction` makes the whole tile
 * clickable.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.manager.StateManager;

import java.util.HashMap;
import java.util.Map;

public class HomeGameGridItem extends LinearLayout implements View.OnClickListener {
    private PictureView bottomBtn;
    private GameGridItem gameGridItem;
    /**
     * Action URI run when the whole tile is clicked; it stays null until `setAction` is called.
     */
    private String action;

    public HomeGameGridItem(Context context) {
        super(context);
        init();
    }

    public HomeGameGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeGameGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HomeGameGridItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here, so the child views exist before any `setData` or `setAction`
     * call.
     */
    private void init() {
        inflate(getContext(), R.layout.home_game_grid_item, this);
        gameGridItem = (GameGridItem) findViewById(R.id.home_game_grid_item);
        bottomBtn = (PictureView) findViewById(R.id.bottom_btn);
    }

    /**
     * Registering the listener only here means the tile does not react to clicks until an action
     * is set.
     */
    public void setAction(String action) {
        this.action = action;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);
    }

    /**
     * The game must not be null, because its follow flag and id are read without a check.
     */
    public void setData(Game game) {
        gameGridItem.setData(game);
        bottomBtn.setSelected(game.isFollow());
        // The state passed is the one the button should move to, not the current one: a followed
        // game gets `UNFOLLOW`.
        int state = game.isFollow() ? Game.UNFOLLOW : Game.FOLLOWED;
        bottomBtn.setAction(getControllerAction("followGame", game.getGameId(), state));
    }

    private String getControllerAction(String funcName, long gameId, int state) {
        return ControllerAction.getActionUri(GameController.NAME, funcName, getControllerParams(gameId, state));
    }

    /**
     * For game id 42 the map holds "id" → "42" and "state" → the chosen state constant as a
     * decimal string.
     */
    private Map<String, String> getControllerParams(long gameId, int state) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(gameId));
        map.put("state", String.valueOf(state));
        return map;
    }


    /**
     * A null info leaves the tile showing whatever it showed before.
     */
    public void setData(RecommendInfo info) {
        if (info != null) {
            gameGridItem.setData(info);
            // The follow flag comes from the "gameFollow" entry in `StateManager` for this id, not
            // from the recommendation object itself.
            boolean isFollow = StateManager.getInstance().isChangedState("gameFollow", info.getGameId());
            int state = isFollow ? Game.UNFOLLOW : Game.FOLLOWED;
            bottomBtn.setSelected(isFollow);
            bottomBtn.setAction(getControllerAction("followGame", info.getGameId(), state));
        }

    }
}
