/*
 * An empty-state panel for topics: it shows a prompt that can be set from outside, a "see more"
 * link to TopicActivity, and a list of recommended topics. initView attaches an empty TopicAdapter
 * to the list first and then starts the id request, so a successful response only has to append
 * ids. Each row's Holder looks up the RecommendTopicInfo for its id and hands it to a TopicItem,
 * which also gets the topic for its follow control.
 */
package com.valrono.prirenix.component.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.TopicActivity;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.component.topic.TopicItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.OnDataCallback;

import java.util.List;

/**
 * 话题 没有数据 显示的相关信息
 */
public class TopicNoDataInfo extends RelativeLayout {
	private LoadMoreListView topic_list ;
	private TopicAdapter adapter;
	private Context context;
	private  TextView nothing_textView;//提示数据为空
	public TopicNoDataInfo(Context context) {
		super(context);
		init(context);
	}

	public TopicNoDataInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopicNoDataInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	public TopicNoDataInfo(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	/**
	 * 初始化数据
	 */
	private void init(Context context) {
		this.context = context;
		// The layout is attached to this view, so the lookups in initView find its children.
		inflate(context, R.layout.no_topic_data_layout, this);
		initView();
	}

	private void initView() {
		TextView tv_see_more = (TextView)findViewById(R.id.tv_see_more);
		nothing_textView =(TextView) findViewById(R.id.nothing_textView);
		tv_see_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionUtils.runAction(context,
						ActivityOperateAction.getActivityActionUrl(TopicActivity.class.getName(), null));
			}
		});

		topic_list = (LoadMoreListView)findViewById(R.id.topic_list);
		// The adapter is set before the load starts, so the success callback adds to a list that
		// is already on screen instead of building a new adapter.
		adapter = new TopicAdapter(context);
		topic_list.setAdapter(adapter);
		loadHotTopicListData();
	}

	/**
	 * 加载话题推荐数据
	 */
	private void loadHotTopicListData(){
		// On success the ids are appended through the adapter's inherited list overload, not the
		// empty DataNotifier addData below; on failure the list stays empty.
		CommonController.getInstance().getMoreTopic(1, 4,3, new OnDataCallback<List<Long>>() {
			@Override
			public void onSuccess(List<Long> longs) {
				super.onSuccess(longs);
				adapter.addData(longs);
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				super.onFailed(errorCode, errorMsg);
			}
		});
	}

	/**
	 * The DataNotifier part only refreshes the list on request; adding or deleting by type and id
	 * does nothing here.
	 */
	class TopicAdapter extends BaseAdapterInject<Long>  implements DataNotifier{
		public TopicAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int position) {
			// Every position uses the same row layout, so getNewHolder ignores its type argument.
			return R.layout.topic_info_item_view;
		}

		@Override
		public BaseHolderInject<Long> getNewHolder(int type) {
			return new Holder();
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}

		@Override
		public void addData(int dataType, long... id) {

		}

		@Override
		public void deleteData(int dataType, long... id) {

		}

		/**
		 * The topicItem field is filled through the ViewInject annotation from the row layout
		 * before loadData runs.
		 */
		class Holder extends BaseHolderInject<Long> {
			@ViewInject(R.id.topic_item)
			TopicItem topicItem;
			@Override
			public void loadData(final Long data, int position) {
				// Details are fetched from CommonController by topic id on each bind; the result
				// is then used both for display and for the follow control.
				RecommendTopicInfo info = CommonController.getInstance().getRecommendTopic(data);
				topicItem.setData(info);
				topicItem.setAddTopicFollow(info.getTopic());
			}
		}
	}

	/**
	 * Passing the SPANNABLE buffer type lets the text view keep the styling spans of the given
	 * prompt.
	 */
	public void setNodataPromptText(SpannableString resStr){
		nothing_textView.setText(resStr, TextView.BufferType.SPANNABLE);
	}
}
