/*
 * Row view for a game with an icon, a name, a follow-count hint and a right-hand follow button,
 * filled from one of three game models. Each setData shows a placeholder, fetches the icon through
 * ImageGetter, formats the hint with game_subscribe_count, sets the button's selected state and
 * gives the button a followGame controller action. The RankInfo and bean.game.Game overloads also
 * make the whole row open GameDetailActivity for that id. Name size and color come from XML
 * attributes at construction and can be changed later.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.image.ImageGetter;

import java.util.HashMap;
import java.util.Map;

public class GameInfoItem extends RelativeLayout implements View.OnClickListener, ActionView {

    private PictureView gameIcon;
    private ClickableTextView gameName;
    private ClickableTextView gameHint;
    private PictureView rightBtn;
    /**
     * Name text size in pixels, taken from the dimension resource or the gameNameTextSize
     * attribute.
     */
    private int textSize;
    /**
     * Default name color, replaced by gameNameTextColor when the attribute is present.
     */
    private int textColor = Color.parseColor("#474747");
    /**
     * Run on row click; it stays unset until setAction is called.
     */
    private String action;

    public GameInfoItem(Context context) {
        super(context);
        init(context,null);
    }

    public GameInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public GameInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public GameInfoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The default is applied first so the constructor without attrs still gets a size.
        textSize = getResources().getDimensionPixelSize(R.dimen.game_name_text_df_size);
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.GameInfoItem);
            // The same default dimension is the fallback when the attribute is absent from XML.
            textSize = a.getDimensionPixelSize(R.styleable.GameInfoItem_gameNameTextSize,getResources().getDimensionPixelSize(R.dimen.game_name_text_df_size));
            textColor = a.getColor(R.styleable.GameInfoItem_gameNameTextColor,textColor);
            // The TypedArray must be recycled once read, before it goes out of use.
            a.recycle();
        }
        View root = inflate(context, R.layout.game_info_item, this);
        gameIcon = (PictureView) root.findViewById(R.id.game_icon);
        gameName = (ClickableTextView) root.findViewById(R.id.game_name);
        gameName.setTextColor(textColor);
        // COMPLEX_UNIT_PX is used because textSize is already in pixels; the one-argument
        // setTextSize would treat it as sp and scale it again.
        gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        gameHint = (ClickableTextView) root.findViewById(R.id.hint_text);
        rightBtn = (PictureView) root.findViewById(R.id.right_btn);
    }

    @Override
    public void setAction(String action) {
        this.action=action;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(),action);
    }

    public void setData(RankInfo rankInfo){
        if(rankInfo != null){
            gameIcon.setImageResource(R.drawable.default_pic_small);
            ImageGetter.fetchBitmap(getContext(),gameIcon,rankInfo.getGameUrl());
            gameName.setText(rankInfo.getName());
            String hint = getResources().getString(R.string.game_subscribe_count,rankInfo.getFollowCount());
            gameHint.setText(hint);
            // For rank data the follow flag comes from StateManager's gameFollow record for this
            // id, not from the model.
            boolean isFollow =StateManager.getInstance().isChangedState("gameFollow",rankInfo.getGameId());
            rightBtn.setSelected(isFollow);
            // The button is given the opposite state as its param: when followed it sends
            // Game.UNFOLLOW, otherwise Game.FOLLOWED.
            int followState=isFollow? Game.UNFOLLOW:Game.FOLLOWED;
            String followAction = getControllerAction("followGame",rankInfo.getGameId(),followState);
            rightBtn.setAction(followAction);
            String itemAction = getActivityAction(GameDetailActivity.class,rankInfo.getGameId());
            setAction(itemAction);
        }
    }

    public void setData(Game game){
        if(game != null){
            gameIcon.setImageResource(R.drawable.default_pic_small);
            ImageGetter.fetchBitmap(getContext(),gameIcon,game.getIcon());
            gameName.setText(game.getName());
            String hint = getResources().getString(R.string.game_subscribe_count,game.getFollowCount());
            gameHint.setText(hint);
            // Here the follow flag is read from the Game itself rather than from StateManager.
            rightBtn.setSelected(game.isFollow());
            int followState=game.isFollow()? Game.UNFOLLOW:Game.FOLLOWED;
            String followAction = getControllerAction("followGame",game.getGameId(),followState);
            rightBtn.setAction(followAction);

            String itemAction = getActivityAction(GameDetailActivity.class,game.getGameId());
            setAction(itemAction);
        }
    }
    /**
     * The search model sets no row action, so a row click runs whatever action was set earlier, if
     * any.
     */
    public void setData(com.valrono.prirenix.bean.search.Game game){
        if(game != null){
            // The name is parsed as HTML, so markup in it shows as styled text.
            gameName.setText(Html.fromHtml(game.getName()));
            gameIcon.setImageResource(R.drawable.default_pic_small);
            ImageGetter.fetchBitmap(getContext(),gameIcon,game.getIcoUrl());
            String hint = getResources().getString(R.string.game_subscribe_count,game.getFollowCount());
            gameHint.setText(hint);
            boolean isFollow =StateManager.getInstance().isChangedState("gameFollow",game.getId());
            rightBtn.setSelected(isFollow);
            int followState=isFollow? Game.UNFOLLOW:Game.FOLLOWED;
            String followAction = getControllerAction("followGame",game.getId(),followState);
            rightBtn.setAction(followAction);
        }
    }

    /**
     * The value is taken as pixels, the same unit init uses.
     */
    public void setGameNameTextSize(int textSize){
        gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    public void setGameNameTextColor(int textColor){
        gameName.setTextColor(textColor);
    }

    /**
     * For example, gameId 42 gives params id "42" and state as the decimal string of followState,
     * attached to GameController.NAME and funcName.
     */
    private String getControllerAction(String funcName,long gameId,int followState){
        return ControllerAction.getActionUri(GameController.NAME, funcName, getControllerParams(gameId,followState));
    }

    private Map<String,String> getControllerParams(long gameId,int state){
        Map<String,String> map=new HashMap<>();
        map.put("id",String.valueOf(gameId));
        map.put("state",String.valueOf(state));
        return map;
    }

    /**
     * Builds an action URL for the activity's class name, with the id as data_id.
     */
    private String getActivityAction(Class activity,long dataId){
        return ActivityOperateAction.getActivityActionUrl(activity.getName(),getActivityActionParams(dataId));
    }

    private Map<String,String> getActivityActionParams(long dataId){
        Map<String,String> params=new HashMap<>();
        params.put("data_id",String.valueOf(dataId));
        return params;
    }


}
