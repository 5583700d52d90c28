/*
 * Row view for a game built from the game_info_item2 layout and filled only from RankInfo. setData
 * picks the hint string from the type argument, reads the follow flag from StateManager's
 * gameFollow record and gives the right button a followGame controller action for the opposite
 * state. It also makes the row click open GameDetailActivity with the game id. Name size and color
 * come from the GameInfoItem styleable attributes.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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

public class GameInfoItem2 extends RelativeLayout implements View.OnClickListener, ActionView {

    private PictureView gameIcon;
    private ClickableTextView gameName;
    private ClickableTextView gameHint;
    private PictureView rightBtn;
    private int textSize;
    private int textColor = Color.parseColor("#474747");
    /**
     * Action run by onClick; it stays unset until setAction registers the listener.
     */
    private String action;

    public GameInfoItem2(Context context) {
        super(context);
        init(context,null);
    }

    public GameInfoItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public GameInfoItem2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public GameInfoItem2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The default is set before reading attrs, so code-created views without attrs still get a
        // size.
        textSize = getResources().getDimensionPixelSize(R.dimen.game_name_text_df_size);
        if(attrs != null){
            // Reads the GameInfoItem styleable, so XML uses the same attribute names for both
            // classes.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameInfoItem);
            textSize = a.getDimensionPixelSize(R.styleable.GameInfoItem_gameNameTextSize, getResources().getDimensionPixelSize(R.dimen.game_name_text_df_size));
            textColor = a.getColor(R.styleable.GameInfoItem_gameNameTextColor, textColor);
            // Recycled once both values are read.
            a.recycle();
        }
        View root = inflate(context, R.layout.game_info_item2, this);
        gameIcon = (PictureView) root.findViewById(R.id.game_icon);
        gameName = (ClickableTextView) root.findViewById(R.id.game_name);
        gameName.setTextColor(textColor);
        // Pixel units match the pixel value read from the dimension or attribute.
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

    public void setData(RankInfo rankInfo,String type){
        if(rankInfo != null){
            gameIcon.setImageResource(R.drawable.default_pic_small);
            ImageGetter.fetchBitmap(getContext(),gameIcon,rankInfo.getGameUrl());
            gameName.setText(rankInfo.getName());
            String hint;
            Context context = getContext();
            // type "week" picks game_subscribe_week_count and "month" picks
            // game_subscribe_month_count; any other value, including null, falls back to
            // game_subscribe_count2. Calling equals on the literal keeps a null type from
            // throwing.
            if("week".equals(type)){
                hint= getResources().getString(R.string.game_subscribe_week_count,rankInfo.getFollowCount());
            }else if("month".equals(type)){
                hint= getResources().getString(R.string.game_subscribe_month_count,rankInfo.getFollowCount());
            }else{
                hint= getResources().getString(R.string.game_subscribe_count2,rankInfo.getFollowCount());
            }
            gameHint.setText(hint);
            // The follow flag comes from StateManager's gameFollow record for the rank's game id.
            boolean isFollow =StateManager.getInstance().isChangedState("gameFollow",rankInfo.getGameId());
            rightBtn.setSelected(isFollow);
            // The state param is the opposite of the current one: Game.UNFOLLOW when followed,
            // Game.FOLLOWED otherwise.
            int followState=isFollow? Game.UNFOLLOW:Game.FOLLOWED;
            String followAction = getControllerAction("followGame",rankInfo.getGameId(),followState);
            rightBtn.setAction(followAction);
            String itemAction = getActivityAction(GameDetailActivity.class,rankInfo.getGameId());
            // The row click opens GameDetailActivity with the game id as data_id.
            setAction(itemAction);
        }
    }

    /**
     * Builds a GameController.NAME action URI from funcName, with id and state params.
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
     * Turns an activity class and an id into an action URL with a data_id param.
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
