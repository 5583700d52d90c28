/*
 * Shows a panel with a no-data prompt and a grid of hot-topic chips that link to topic details,
 * fetching topic ids page by page from CommonController. Construction inflates the layout, adds a
 * header that holds the FlowLayout, and loads page 1. The refresh label spins the bar and requests
 * the next page. A non-empty result advances the page counter and rebuilds every chip. An empty
 * page after page 1 starts over from page 1. Each outcome stops the spinner.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TopicNoMineInfo extends RelativeLayout {
	private TextView nothing_textView;
	private TextView textView;
	private ImageView ivRefreshBar;
	private  FlowLayout  flowLayout;
	/**
	 * Next page to request: starts at 1, goes up by one after each non-empty page, and goes back
	 * to 1 when a later page comes back empty.
	 */
	private int pageHotNum=1;
	private RelativeLayout topic_hot_list_view;
	private View headView;
	private static final int PAGE_SIZE=8;
	private Context context;
	/**
	 * Five chip backgrounds; getRandom returns indexes 0 to 4 into this array.
	 */
	private int[] bgColor={R.drawable.bg_hot_search1,R.drawable.bg_hot_search2,R.drawable.bg_hot_search3
			,R.drawable.bg_hot_search4,R.drawable.bg_hot_search5};
	public TopicNoMineInfo(Context context) {
		super(context);
		init(context);
	}

	public TopicNoMineInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopicNoMineInfo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public TopicNoMineInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context)
	{
		this.context=context;
		// Inflating with this view as root puts the layout's children under this RelativeLayout,
		// so initView can find them with findViewById.
		inflate(context, R.layout.no_topic_mine_data_layout, this);
		initView();
	}
    private void initView()
    {
    	nothing_textView=(TextView)findViewById(R.id.nothing_textView);
    	topic_hot_list_view=(RelativeLayout)findViewById(R.id.topic_hot_list_view);
    	textView=(TextView)findViewById(R.id.tv_refresh);
    	textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The spin starts before the request, and each success or failure path of
				// loadHotKeyWord clears it again.
				refreshHotwords();
				loadHotKeyWord();
			}
		});
    	
    	ivRefreshBar=(ImageView)findViewById(R.id.iv_refresh_bar);
    	// The header is inflated without a parent and then added to topic_hot_list_view, so
    	// flowLayout is reached through headView rather than through this view.
    	headView=View.inflate(context, R.layout.search_history_header, null);
    	flowLayout=(FlowLayout)headView.findViewById(R.id.flow_hot);
    	topic_hot_list_view.addView(headView);
    	loadHotKeyWord();
    }
    /**
     * 刷新热词
     */
    private void refreshHotwords(){
		   Animation refreshAnim=AnimationUtils.loadAnimation(context, R.anim.refresh_hotwords_bar);
		        LinearInterpolator  lin  = new LinearInterpolator(); 
		        // A linear interpolator keeps the refresh bar turning at a steady speed.
		        refreshAnim.setInterpolator(lin); 
		        if(ivRefreshBar!=null){
		        	ivRefreshBar.startAnimation(refreshAnim);
		        }   
	}
    private void loadHotKeyWord()
	{
		CommonController con=CommonController.getInstance();
		// Asks for page pageHotNum with up to PAGE_SIZE ids. Success passes the ids on. Failure
		// only stops the spinner, so the page counter and the current chips stay as they were.
		con.getMoreTopic(pageHotNum, 0, PAGE_SIZE, new OnDataCallback<List<Long>>() {
			@Override
			public void onSuccess(List<Long> ids) {
				super.onSuccess(ids);
                setHotkeyWordView(ids);
			}

			@Override
			public void onFailed(int code, String msg) {
				super.onFailed(code, msg);
				if(ivRefreshBar!=null){
					ivRefreshBar.clearAnimation();
				}
			}
		});
	}
    /**
     * 加载热词
     */
    private void setHotkeyWordView(List<Long> ids)
	{
		// An empty page after page 1 resets paging to page 1 and requests again, so repeated
		// refreshes cycle back to the first page.
		if(ids.size()<=0){
			if(ivRefreshBar!=null){
				ivRefreshBar.clearAnimation();
			}
			// When page 1 itself is empty, no new request is made, so this reset cannot repeat
			// without end.
			if(pageHotNum>1){
				pageHotNum=1;
				loadHotKeyWord();
			}
		}else{
		// Advances before the chips are built, so the next refresh asks for the page after this
		// one. For example, a full page 1 sets the counter to 2.
		pageHotNum++;
		int sum = flowLayout.getChildCount();
		if(sum>0){
		   // Old chips are cleared so each page replaces the grid rather than adding to it.
		   flowLayout.removeAllViews();
		}
		 // One background index per id, so randomList.get(x) is always within range for this loop.
		 ArrayList<Integer> randomList = getRandom(ids.size());
		for (int x = 0; x < ids.size(); x++) {
			CommonController con=CommonController.getInstance();
			RecommendTopicInfo recommendTopic = con.getRecommendTopic(ids.get(x));
			TopicInfo topicInfo = recommendTopic.getTopic();
			// Declared final so the click listener below can capture it and read the topic id.
			final Topic topic =new Topic();
			topic.setTopic(topicInfo.getDecodeTopic());
			topic.setBucket(topicInfo.getBucket());
			topic.setCreator(topicInfo.getCreator());
			topic.setAttachmentUrl(topicInfo.getAttachmentUrl());
			topic.setFunsCount(topicInfo.getFunsCount());
			topic.setNoteCount(topicInfo.getNoteCount());
			topic.setId(topicInfo.getTopicId());
			topic.setType(topicInfo.getType());
			topic.setUserCount(topicInfo.getUserCount());
			topic.setCreatorNickName(topicInfo.getDecodeTopic());
			
			TextView child = (TextView) View.inflate(context,R.layout.search_hot_text, null);
			child.setText(topic.getTopic());
			child.setBackgroundResource(bgColor[randomList.get(x)]);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens TopicDetailActivity through an action URL whose data_id is this
					// topic's id.
					String action=getActivityAction(topic.getId());
					ActionUtils.runAction(context, action);
				}
			});
			flowLayout.addView(child);
		}
		flowLayout.forceLayout();
		if(ivRefreshBar!=null){
			ivRefreshBar.clearAnimation();
		}
       }
	}
    /**
     * 获取随机数
     */
    private ArrayList<Integer> getRandom(int size){
    	ArrayList<Integer> arr=new ArrayList<Integer>();
    	// Because lastNum starts at 0, the first index is never 0, and every later index differs
    	// from the one before it. For example, size 3 can give [3, 1, 3] but never [2, 2, 4].
    	int lastNum = 0;
		Random random = new Random();
    	while(arr.size()<size){
    		int num = random.nextInt(5);
    		if(num !=lastNum){
    			arr.add(num);
    			lastNum = num;
    		}
    		  if(arr.size()>=size){
    			  break;
    		  }
    	}
    	return arr;
    }
    
    private String getActivityAction(long id)
	{
		Map<String, String> params = new HashMap<>();
		params.put("data_id", String.valueOf(id));
		return ActivityOperateAction.getActivityActionUrl(TopicDetailActivity.class.getName(), params);
	}
    public void setNodataPromptText(String resStr){
	    // The text must be at least 23 characters long, because getNoDataText styles fixed ranges
	    // up to index 23.
	    this.nothing_textView.setText(getNoDataText(resStr),TextView.BufferType.SPANNABLE);
    }
    private SpannableString getNoDataText(String txt)
	{
		SpannableString styledText = new SpannableString(txt);
		// Characters 0 to 8 get style2 and characters 9 to 22 get style3. The value 33 is
		// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. A shorter string makes setSpan throw
		// IndexOutOfBoundsException.
		styledText.setSpan(new TextAppearanceSpan(context,R.style.style2), 0, 9, 33);
		styledText.setSpan(new TextAppearanceSpan(context,R.style.style3), 9, 23, 33);
		return styledText;
	}


   
}
