/*
 * Badge that shows "LV" plus a level over a coloured background and stays hidden until a level is
 * set. Callers pass a UserExtInfo, a raw credit or a level; the first two convert credit to a
 * level with Level.getLevel. setDataAction also makes the badge open UserCenterActivity for that
 * user through ActionUtils, while setData only shows the level. Null info or a user who is not the
 * logged-in one hides the badge.
 */
package com.valrono.prirenix.component.level;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.utlis.Level;

import java.util.HashMap;
import java.util.Map;

/**
 * 表情icon等级显示
 *
 */
public class UserLevelView extends RelativeLayout {

	private Context mContext;
	private TextView tvLevel;
	private LinearLayout levelBg;

	public UserLevelView(Context context) {
		super(context );
		init(context);
	}
	public UserLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public UserLevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	@SuppressLint("NewApi")
	public UserLevelView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}
	private void init(Context context) {
		this.mContext = context;
		View view = inflate(mContext,R.layout.user_level_view,this);
		tvLevel = (TextView) view.findViewById(R.id.tv_level);
		levelBg = (LinearLayout) view.findViewById(R.id.level_bg);
		// Hidden by default; only setData(int), reached directly or through the credit path, makes
		// the badge visible.
		setVisibility(View.GONE);
	}
	public void setDataAction(UserExtInfo extInfo) {
		if(extInfo != null && extInfo.isLoginUser() ){//只有登陆者才能显示出来
			setCredit(extInfo.getCredit());
			// The user id and decoded nickname are passed as data_id and data_name parameters of
			// the activity URL.
			Map<String,String> params = new HashMap<String,String>();
			params.put("data_id",String.valueOf(extInfo.getUserId()));
			params.put("data_name",extInfo.getDecodeNickName());
			String useAction = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
			setAction(useAction);
		}else{
			setVisibility(View.GONE);
		}
	}
	public void setData(UserExtInfo extInfo) {
		if(extInfo != null && extInfo.isLoginUser() ){//只有登陆者才能显示出来
			setCredit(extInfo.getCredit());
		}else{
			setVisibility(View.GONE);
		}
	}
	public void setCredit(int credit) {
		int level = Level.getLevel(credit);
		setData(level);
	}
	/**
	 * Protected, so LevelItem and UserLevelHeader in this package can call it with a level they
	 * already hold.
	 */
	protected void  setData(int level){
		setVisibility(View.VISIBLE);
		tvLevel.setText("LV"+level);
		// Levels 3 and below, negatives included, are green, 4 to 7 orange, and 8 and above red,
		// since the last two branches pick the same drawable; for example level 5 gives orange.
		if(level<=3){
			levelBg.setBackgroundResource(R.drawable.level_bg_green);
		}else if(level<=7){
			levelBg.setBackgroundResource(R.drawable.level_bg_orange);
		}else if(level<=10){			
			levelBg.setBackgroundResource(R.drawable.level_bg_red);
		}else{
			levelBg.setBackgroundResource(R.drawable.level_bg_red);
		}
	}
	
	private void setAction(String action) {
		levelBg.setOnClickListener(new LevelClick(action));
	}
	
	/**
	 * Runs the URL with mContext, the context the view was created with, rather than the clicked
	 * view's context.
	 */
	class LevelClick implements OnClickListener{
		private String action;
		public LevelClick(String action) {
			this.action = action;
		}
		@Override
		public void onClick(View v) {
			ActionUtils.runAction(mContext, action);
		}
	}
}
