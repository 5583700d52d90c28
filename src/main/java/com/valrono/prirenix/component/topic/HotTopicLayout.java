/*
 * Builds a white vertical panel of three carousels, each filled with topic rows built from
 * recommendation records. setData first sorts the records into three groups by recommend flag. It
 * then inflates one topic_item row per record, strips a marker from the row text and shows or
 * hides a red-hand icon. Each group's rows go to the matching carousel. Every row carries its
 * topic id as its tag and uses this layout as its click listener, so onClick reads the id back and
 * opens the topic detail screen through the action system. init must run before setData, because
 * setData writes into the carousels that init looks up.
 */
package com.valrono.prirenix.component.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.view.SimpleCarouselView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotTopicLayout extends LinearLayout implements View.OnClickListener{
	private Context context;
	private SimpleCarouselView todayTopic;
	private SimpleCarouselView recommendTopic;
	private SimpleCarouselView newTopic;
	
	/**
	 * These values are compared with getRecommendFlag(); a record with any other flag, such as 2,
	 * falls to the default branch and appears in no carousel.
	 */
	final private int FLAG_TODAY = 4;
	final private int FLAG_NEW = 1;
	final private int FLAG_RECOMMEND = 3;
	
	public HotTopicLayout(Context context) {
		super(context);
		
		init(context);
	}
	
	public HotTopicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public HotTopicLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HotTopicLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init(context);
	}
	private void init(Context context){
		// Kept because setData inflates rows with this context and onClick runs actions with it.
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		// Inflating the layout into this view is what lets the findViewById calls in initView find
		// the carousels; if initView ran first, all three fields would be null.
		inflate(context, R.layout.hot_topic_layout, this);
		
		initView();
	}
	
	private void initView() {
		todayTopic = (SimpleCarouselView) findViewById(R.id.today_topic);
		recommendTopic = (SimpleCarouselView) findViewById(R.id.recommend_topic);
		newTopic = (SimpleCarouselView) findViewById(R.id.new_topic);
	}

	public void setData(List<RecommendInfo> list){

		List<RecommendInfo> todayList = new ArrayList<RecommendInfo>();
		List<RecommendInfo> recommendList = new ArrayList<RecommendInfo>();
		List<RecommendInfo> newList = new ArrayList<RecommendInfo>();
		
		// Order inside each group follows the input list. A null list throws here, while an empty
		// list gives all three carousels empty view lists.
		for(RecommendInfo recommendInfo : list ){
			
			int flag = recommendInfo.getRecommendFlag();
			switch(flag){
			case FLAG_NEW:
				newList.add(recommendInfo);
				break;
			case FLAG_TODAY:
				todayList.add(recommendInfo);
				break;
			case FLAG_RECOMMEND:
				recommendList.add(recommendInfo);
				break;
			default:
					break;
			}
		}
		List<View> todayData = new ArrayList<View>();
		List<View> recommendData = new ArrayList<View>();
		List<View> newData = new ArrayList<View>();
		
		View view;
		
		//init today data
		for(RecommendInfo recommendInfo : todayList){
			 // With a null parent, each row is a new detached view that the carousel then holds.
			 view = View.inflate(context, R.layout.topic_item, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			ImageView redHand = (ImageView) view.findViewById(R.id.red_hand);
			String content = recommendInfo.getDecodeRecommendContent()+" "+recommendInfo.getDecodeTopic();
			setSpannableString(title, redHand, content);
			// onClick casts this tag back to Long, so the tag must stay the boxed topic id.
			view.setTag(recommendInfo.getTopicId());
			view.setOnClickListener(this);
			todayData.add(view);
		}
		
		//init recommend data
		for(RecommendInfo recommendInfo : recommendList){
			 view = View.inflate(context, R.layout.topic_item, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			ImageView redHand = (ImageView) view.findViewById(R.id.red_hand);
			String content = recommendInfo.getDecodeRecommendContent()+" "+recommendInfo.getDecodeTopic();
			setSpannableString(title, redHand, content);
			view.setTag(recommendInfo.getTopicId());
			view.setOnClickListener(this);
			recommendData.add(view);
		}
		
		//init new data
		for(RecommendInfo recommendInfo : newList){
			 view = View.inflate(context, R.layout.topic_item, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			ImageView redHand = (ImageView) view.findViewById(R.id.red_hand);
			String content = recommendInfo.getDecodeRecommendContent()+" "+recommendInfo.getDecodeTopic();
			setSpannableString(title, redHand, content);
			view.setTag(recommendInfo.getTopicId());
			view.setOnClickListener(this);
			newData.add(view);
		}
		
		// Each carousel gets a new list on every call, replacing what the previous setData call
		// gave it.
		todayTopic.setShowViews(todayData);
		recommendTopic.setShowViews(recommendData) ;
		newTopic.setShowViews(newData);
	}
	
	private void setSpannableString(TextView title,ImageView redHand,  String content){
		// If this marker appears anywhere in content, the red-hand icon is shown and every
		// occurrence is removed from the title. For example, "[/:强]Hot news" becomes "Hot news"
		// with the icon visible, while text without the marker hides the icon with GONE so it
		// takes no space.
		String spanStr = "[/:强]";
		int index = content.indexOf(spanStr);
		if(index >= 0){
			content = content.replaceAll("\\[/:强\\]", "");
			redHand.setVisibility(View.VISIBLE);
		}else{
			redHand.setVisibility(View.GONE);
		}
		title.setText(content);
	}

	@Override
	public void onClick(View v) {
		// The tag is set in setData and the cast unboxes it, so a row whose tag is not a Long
		// would throw here.
		long id = (Long) v.getTag();
		Map<String, String> param = new HashMap<String ,String>();
		param.put("data_id", String.valueOf(id));
		// Builds an action url that targets TopicDetailActivity with data_id set to the topic id,
		// and runAction then carries it out.
		String action = ActivityOperateAction.getActivityActionUrl(TopicDetailActivity.class.getName(), param);
		ActionUtils.runAction(context, action);
	}

}
