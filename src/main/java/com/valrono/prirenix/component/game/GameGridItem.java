/*
 * Grid cell showing a game icon and name that runs a stored action string when tapped. Both
 * setData overloads fill the views and then call setAction, which stores the action and makes this
 * view its own click listener. The Game overload builds an activity action opening
 * GameDetailActivity with the game id as data_id. The RecommendInfo overload uses the
 * recommendation's link unchanged.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class GameGridItem extends RelativeLayout implements View.OnClickListener {

	private PictureView gameIcon;
	private TextView   name;
	/**
	 * Passed to ActionUtils on click. It is set only by setAction, which also registers the
	 * listener, so taps do nothing before that call.
	 */
	private String     action;

	public GameGridItem(Context context) {
		super(context);
		init(context);
	}

	public GameGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GameGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GameGridItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	protected void init(Context context) {
		inflate(context, R.layout.game_grid_item_layout, this);
		initView();
	}

	private void initView() {
		gameIcon = (PictureView) findViewById(R.id.game_icon);
		name = (TextView) findViewById(R.id.name);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}

	public void setData(Game game) {
		// The placeholder is set before the null check. A null game therefore still clears the
		// icon, but keeps the previous name and action.
		gameIcon.setImageResource(R.drawable.default_pic_small);
		if (game != null) {
			// The icon url is built by CommonUtils from the bucket and path pair.
			gameIcon.setData(CommonUtils.getNotePicUrl(game.getIcoBucket(), game.getIcoUrl()), R.drawable.default_pic_small);
			name.setText(game.getName());

			Map<String, String> params = new HashMap<>();
			// The game id goes in as the data_id param of the activity action.
			params.put("data_id", String.valueOf(game.getGameId()));
			String action = ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), params);
			setAction(action);
		}
	}

	/**
	 * Public, so a caller can also replace the action that setData produced.
	 */
	public void setAction(String action) {
		this.action = action;
		setOnClickListener(this);
	}

	public void setData(RecommendInfo info) {
		gameIcon.setData(info.getGameIcon(), R.drawable.default_pic_small);
		name.setText(info.getName());
		// The recommendation link is stored as the action without any change.
		setAction(info.getRecommendLink());
	}
}
