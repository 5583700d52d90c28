/*
 * A hot-topic block that inflates its layout and, during construction, wires a "see more" area
 * that opens TopicActivity with no parameters. It also requests a list of topic ids from
 * CommonController. When the request succeeds, a TopicAdapter built from those ids is put on the
 * grid; each cell then looks up its RecommendTopicInfo by id and opens TopicDetailActivity when
 * tapped. If the request fails, no adapter is set and the grid stays empty.
 */
package com.valrono.prirenix.component.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.TopicActivity;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.OnDataCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题 热门话题  相关内容展示
 */
public class TopicHotNoteItem extends RelativeLayout {
	/**
	 * This grid has no adapter until the first successful load.
	 */
	private GridView gv_hot_topic;
	private TopicAdapter adapter;
	private Context context;
	public TopicHotNoteItem(Context context) {
		super(context);
		init(context);
	}

	public TopicHotNoteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopicHotNoteItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	public TopicHotNoteItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	/**
	 * 初始化数据
	 */
	private void init(Context context) {
		this.context = context;
		// The layout is attached to this view, so the findViewById calls in initView search its
		// children.
		inflate(context, R.layout.topic_hot_note_item_layout, this);
		initView();
	}

	private void initView() {

		RelativeLayout rl_see_more = (RelativeLayout) findViewById(R.id.rl_see_more);
		rl_see_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionUtils.runAction(context,
						ActivityOperateAction.getActivityActionUrl(TopicActivity.class.getName(), null));
			}
		});

		gv_hot_topic = (GridView)findViewById(R.id.gv_hot_topic);
		loadHotTopicListData();
	}

	/**
	 * 加载话题推荐数据
	 */
	private void loadHotTopicListData(){

		// The request is started from the constructor, and its arguments are passed through
		// unchanged; onFailed only calls its super method, so nothing on screen changes on
		// failure.
		CommonController.getInstance().getMoreTopic(1, 4,4, new OnDataCallback<List<Long>>() {
			@Override
			public void onSuccess(List<Long> longs) {
				super.onSuccess(longs);
				// Each successful load builds a fresh adapter around the returned id list,
				// replacing any previous one.
				adapter = new TopicAdapter(context,longs);
				gv_hot_topic.setAdapter(adapter);
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				super.onFailed(errorCode, errorMsg);
			}
		});
	}


	private String getActivityAction(long id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("data_id", String.valueOf(id));
		return ActivityOperateAction.getActivityActionUrl(TopicDetailActivity.class.getName(), params);
	}

	/**
	 * Adapter over topic ids; the count and items come straight from the id list, and item ids are
	 * simply positions.
	 */
	class TopicAdapter extends BaseAdapter{
		private List<Long> list;
		private Context conetxt;
		public TopicAdapter(Context context,List<Long> list){
			this.conetxt = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView textView;
			// A recycled cell is reused as it is; the text size and colour are only set when a new
			// TextView is created, using the outer view's context.
			if(convertView == null ){
				textView = new TextView(context);
				textView.setTextSize(15);
				textView.setTextColor(getResources().getColor(R.color.text_color_share));
			}else {
				textView = (TextView)convertView;
			}
			// Topic details are looked up by id on every bind, and the click listener is replaced
			// each time, so a recycled cell always opens the topic it currently shows.
			final RecommendTopicInfo info = CommonController.getInstance().getRecommendTopic(list.get(position));

			textView.setText(info.getTopic().getDecodeTopic());
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionUtils.runAction(getContext(), getActivityAction(info.getTopic().getTopicId()));
				}
			});
			return textView;

		}
	}
}
