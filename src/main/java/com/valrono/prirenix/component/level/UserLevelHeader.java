/*
 * Header showing a user's nickname, head photo, a blurred copy of the head image as background, a
 * level badge and a progress bar toward the next level. setData turns the credit into a level with
 * Level.getLevel, reads that level's bounds from Level.lvValues to size the bar, and wires the
 * get-value image to open GetGrowValueActivity through an action URL run by ActionUtils. The
 * background is loaded through Picasso with a blur transformation.
 */
package com.valrono.prirenix.component.level;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GetGrowValueActivity;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.utlis.Level;
import com.valrono.prirenix.utlis.image.bitmapblur.BitmapFilter;
import com.valrono.prirenix.utlis.image.picasso.Picasso;
import com.valrono.prirenix.utlis.image.picasso.Transformation;

/**
 * 
 * 用户信息设置
 *
 */
public class UserLevelHeader extends LinearLayout {

	private PictureView headPhoto;
	private ClickableTextView userName;//用户姓名
	private UserLevelView userLevelView;
	
	private ProgressBar progressBar;//进度条
	private TextView startLevel;//当前等级
	private TextView levelContent;//进度条内容
	private TextView endLevel;//下一等级
	private ImageView userLevelBg;
	private ImageView ivGetValue;
	private String action;

	private Context mContext;
	public UserLevelHeader(Context context) {
		super(context );
		init(context);
	}
	public UserLevelHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public UserLevelHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	@SuppressLint("NewApi") 
	public UserLevelHeader(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}
	private void init(Context context) {
		this.mContext = context;
		View view = inflate(mContext,R.layout.user_level_header,this);
		headPhoto = (PictureView) view.findViewById(R.id.user_level_head_photo);
		userName = (ClickableTextView) view.findViewById(R.id.user_name);
		userLevelView = (UserLevelView) view.findViewById(R.id.user_level);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		startLevel = (TextView) view.findViewById(R.id.start_level);
		levelContent = (TextView) view.findViewById(R.id.level_content);
		endLevel = (TextView) view.findViewById(R.id.end_level);
		userLevelBg= (ImageView) view.findViewById(R.id.user_level_bg);
		ivGetValue = (ImageView)view.findViewById(R.id.iv_get_value);
	}
	
	public void setData(UserExtInfo extInfo){
		if(extInfo != null){
			userName.setData(extInfo.getDecodeNickName());
			String photoUrl = extInfo.getCircleHeadUrl();
			headPhoto.setOnlyDrawBorder(extInfo
					.isOnlyDrawBorder());
			headPhoto.setData(photoUrl, R.drawable.default_user_icon);
			setHeadBackground(extInfo.getHeadUrl());
			int level = Level.getLevel(extInfo.getCredit());
			userLevelView.setData(level);
			startLevel.setText("LV" + level);
			endLevel.setText("LV" + (level + 1));
			// From level 10 up, the next-level label is hidden and the bar is drawn full with zero
			// remaining, so lvValues is read here only at indices up to level + 1 with level at
			// most 9.
			if(level>=10){
				endLevel.setVisibility(GONE);
				progressBar.setMax(100);
				progressBar.setProgress(100);
				levelContent.setText("还需要"+0+"个成长值");
			}else{//首先是每个等级中的差值比较，所以要加1
				int startCredit=Level.lvValues[level];
				int endCredit = Level.lvValues[level+1];
				// The +1 and the +10 offsets cancel in the text but not in the bar: with start
				// 100, end 200 and credit 150, max is 111, willgrowValues is 60, progress is 61
				// and the text says 50 remain; at credit equal to start the bar still shows 11 of
				// 111.
				int maxProgress = (endCredit-startCredit +1 )+10;
				int willgrowValues = (endCredit - extInfo.getCredit())+10;//得到当前成长之还差的值
				int progress = (maxProgress-willgrowValues) +10 ;
				progressBar.setMax(maxProgress);
				progressBar.setProgress(progress);
				levelContent.setText("还需要"+(willgrowValues-10)+"个成长值");//还需要的成长值是不变的
			}
			// The URL is rebuilt and a new listener installed on every call with data; null
			// extInfo leaves any earlier listener in place.
			action = ActivityOperateAction.getActivityActionUrl(GetGrowValueActivity.class.getName(), null);
			ivGetValue.setOnClickListener(new BtnClick(action));
		}
		
	}
    
	/**
	 * Exposes the button so a caller can change its listener or visibility.
	 */
	public ImageView getIvGetValue(){
		return ivGetValue;
	}
	
	/**
	 * Keeps its own copy of the URL reference given at construction and runs it with the view's
	 * context on click.
	 */
	class BtnClick implements OnClickListener{
		String action;
		public BtnClick(String action) {
			this.action=action;
		}
		@Override
		public void onClick(View v) {
			ActionUtils.runAction(getContext(), action);
		}
	}
	
	
	/**
	 * Nothing is loaded for a null or empty URL, so the background keeps whatever it showed
	 * before. The image is resized to 200 by 200 before the blur is applied.
	 */
	private void setHeadBackground(final String bgUrl) {
		if(!TextUtils.isEmpty(bgUrl)){
			Picasso.with(getContext())
			.load(bgUrl).resize(200, 200).transform(new Transformation() {
				
				@Override
				public Bitmap transform(Bitmap source) {
					Bitmap result=BitmapFilter.getSingleton().getBlur(mContext,source,5);
					
					// The source is recycled only when the blur produced a bitmap; otherwise the
					// source is left alone and null is returned.
					if(result!=null)
						source.recycle();
					
					return result;
				}
				
				@Override
				public String key() {
					return "square()";
				}
			}).into(userLevelBg);
		}
	}
}
