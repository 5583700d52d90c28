/*
 * Lets the user pick a topic by typing a search query, tapping a recent-history row or tapping a
 * hot-topic row, and returns the picked Topic to the caller under TOPIC_EXT with RESULT_OK. Every
 * text change that yields a new non-empty trimmed query resets paging and requests page 1, and
 * load-more then requests further pages of that same query into topicList. The hot list fills from
 * one recommend request made at start, and history rows come from SearchHistoryCache. All three
 * pick paths end in success, which stores the topic in history on a background thread and
 * finishes.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.search.TopicQueryResult;
import com.valrono.prirenix.bean.search.TopicSearchBean;
import com.valrono.prirenix.bean.topic.RecommendTopicBean;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.database.SearchHistoryCache;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class EditTopicActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = EditTopicActivity.class.getSimpleName();

	/**
	 * Extra key under which success puts the chosen Topic in the result intent, so the caller
	 * reads it back with this key in onActivityResult.
	 */
	public static final String TOPIC_EXT = "topic_ext";

	@ViewInject(R.id.search_input)
	private EditText searchInput;
	@ViewInject(R.id.listview)
	private ListView hotListView;

	private ResaultAdapter resaultAdapter;
	@ViewInject(R.id.result_view)
	private View resultView;

	private View header;
	private LinearLayout linearLayout;

	private List<Topic> historyList;

	private View historyTitle;

	private View hotTopicTitle;

	private boolean isResaultViewShow;

	/**
	 * Next search page to request: reset to 1 for a new query and advanced only when a page for
	 * the current query comes back non-empty.
	 */
	private int topicPage = 1;

	private int pageSize = 10;

	private SearchHistoryCache cache;

	private HotAdapter hotAdapter;

	private List<TopicInfo> hotList = new ArrayList<>();

	private List<Topic> topicList = new ArrayList<Topic>();

	private int picSize = 100;

	/**
	 * True once the header is added to hotListView, telling the hot-list click handler to shift
	 * positions by one.
	 */
	private boolean isHeaderSetted;

	/**
	 * Last searched query; afterTextChanged compares against it to skip repeats, searchTopic's
	 * callback compares against it to drop replies for older queries, and load-more reuses it.
	 */
	private String content = "";

	@ViewInject(R.id.search_topic_list)
	private LoadMoreListView topicListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_topic_layout);
		ViewUtils.inject(this);
		// Order matters: initHeader must run before initHotListView so the header is added before
		// the adapter is set, and before initHistory, which shows and fills views found inside the
		// header.
		init();
		initHeader();
		initHotListView();
		initHistory();
		initHot();
		initResaultView();

	}

	private void init() {
		cache = SearchHistoryCache.getInstance(this);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Because the text is trimmed and compared with content, typing "ab " after "ab"
				// starts no new search, and an empty box leaves content and the shown results
				// unchanged.
				String str = s.toString().trim();
				if(!TextUtils.isEmpty(str) && !str.equals(content)){
					content = str;
					goSearch(str);
				}
			}
		});

	}

	private void initHotListView() {
		if (hotListView != null && hotListView.getAdapter() == null) {
			hotAdapter = new HotAdapter();
			hotListView.setAdapter(hotAdapter);
			hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the header view occupies position 0
					if(isHeaderSetted){
						// Position 0 is the header; e.g. position 3 becomes hotList index 2.
						if(position == 0){
							return;
						}else{
							position--;
						}
					}
					TopicInfo topicInfo = hotList.get(position);
					Topic topic = getTopicFromTopicInfo(topicInfo);
					success(topic);
				}
			});
		}
	}

	/**
	 * Copies the TopicInfo fields into a new Topic, passing the topic name and creator nickname
	 * through CommonUtils.decode; a null input yields an empty Topic.
	 */
	private Topic getTopicFromTopicInfo(TopicInfo topicInfo){
		Topic topic;
		if(topicInfo == null){
			topic = new Topic();
		}else{
			topic = new Topic();
			topic.setId(topicInfo.getTopicId());
			topic.setTopic(CommonUtils.decode(topicInfo.getTopic()));
			topic.setCreator(topicInfo.getCreator());
			topic.setCreatorNickName(CommonUtils.decode(topicInfo.getCreatorNickName()));
			topic.setBucket(topicInfo.getBucket());
			topic.setAttachmentUrl(topicInfo.getAttachmentUrl());
			topic.setType(topicInfo.getType());
			topic.setFunsCount(topicInfo.getFunsCount());
			topic.setUserCount(topicInfo.getUserCount());
			topic.setNoteCount(topicInfo.getNoteCount());
		}
		return topic;
	}

	private void initHistory(){
		// History is asked for with a limit argument of 10; the history title and row container
		// stay hidden when the list is null or empty.
		historyList = cache.getTopicHistory(10);
		if (historyList != null && historyList.size() != 0) {
			historyTitle.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.VISIBLE);
			setHeaderView();
		}
	}

	/**
	 * Each row carries its Topic as the view tag and uses the activity as click listener, so
	 * onClick can read the tag and hand it to success.
	 */
	private void setHeaderView() {
		Resources resources = getResources();
		for (Topic topic : historyList) {
			View itemView = View.inflate(this, R.layout.topic_history_item, null);
			ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
			TextView name = (TextView) itemView.findViewById(R.id.name);
			TextView creator = (TextView) itemView.findViewById(R.id.creator_name);
			String path = CommonUtils.getScaleNotePicUrl(topic.getBucket(), topic.getAttachmentUrl(), picSize, 0);
			loadImage(icon, path);
			name.setText(Html.fromHtml(topic.getTopic()));
			String creatorInfo = resources.getString(R.string.topic_creator_info, topic.getCreatorNickName());
			creator.setText(creatorInfo);
			itemView.setTag(topic);
			itemView.setOnClickListener(this);
			linearLayout.addView(itemView);
		}
	}

	private void initHot() {
		getHotFromServer();
	}

	private void initResaultView(){
		initResaultListView();
	}

	private void initResaultListView() {
		if (topicListView != null && topicListView.getAdapter() == null) {
			resaultAdapter = new ResaultAdapter();
			topicListView.setAdapter(resaultAdapter);
			topicListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
					// Load-more reuses the current query and topicPage, and isPageSearch true
					// keeps the rows already shown so the new page is appended.
					searchTopic(true, content);
				}
			});
			topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position is used directly as the topicList index.
					Topic topic = topicList.get(position);
					success(topic);
				}
			});
		}
	}

	private void initHeader(){
		header = View.inflate(this, R.layout.search_topic_header_view, null);
		linearLayout = (LinearLayout) header.findViewById(R.id.linearLayout);
		hotTopicTitle = header.findViewById(R.id.hot_topic);
		historyTitle = header.findViewById(R.id.history_title);
		// addHeaderView comes before initHotListView sets the adapter.
		hotListView.addHeaderView(header);
		isHeaderSetted = true;
		// The header is inflated separately, so this second inject binds annotated members against
		// views inside it.
		ViewUtils.inject(this, header);
	}

	@OnClick(R.id.clear_history)
	private void onClearClicled(View view){
		// History is deleted off the main thread while the section is hidden at once, without
		// waiting for the delete.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cache.deleteAllTopicHistory();
			}
		}).start();
		linearLayout.setVisibility(View.GONE);
		historyTitle.setVisibility(View.GONE);
	}

	private void setHotView() {
		hotTopicTitle.setVisibility(View.VISIBLE);
		hotAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Topic topic = (Topic) v.getTag();
		if(topic != null){
			success(topic);
		}
	}

	/**
	 * The history insert runs on its own thread; the result is set and the activity finishes
	 * without waiting for it.
	 */
	private void success(final Topic topic){
		new Thread(new Runnable() {
			@Override
			public void run() {
				cache.insertTopicHistory(topic);
			}
		}).start();
		Intent intent = new Intent();
		intent.putExtra(TOPIC_EXT, topic);
		setResult(Activity.RESULT_OK, intent);
		hideSoftInput();
		finish();
	}

	private void cancle(){
		setResult(RESULT_CANCELED);
		hideSoftInput();
		finish();
	}

	private static class HotHolder{
		TextView creator;
		TextView desc;
		ImageView icon;
		TextView name;
	}

	private class HotAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return hotList == null ? 0 : hotList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotHolder holder;
			if(convertView == null){
				convertView = View.inflate(EditTopicActivity.this, R.layout.hot_topic_item, null);
				holder = new HotHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.creator = (TextView) convertView.findViewById(R.id.creator_name);
				convertView.setTag(holder);
			}else{
				holder = (HotHolder) convertView.getTag();
			}
			TopicInfo topic = hotList.get(position);
			String path = CommonUtils.getScaleNotePicUrl(topic.getBucket(), topic.getAttachmentUrl(), picSize, 0);
			loadImage(holder.icon, path);
			// Hot rows decode name and nickname here, while ResaultAdapter shows Topic fields as
			// stored.
			holder.name.setText(CommonUtils.decode(topic.getTopic()));
			String creatorInfo = getResources().getString(R.string.topic_creator_info, CommonUtils.decode(topic.getCreatorNickName()));
			holder.creator.setText(creatorInfo);
			String desc = getResources().getString(R.string.topic_desc, topic.getFunsCount(), topic.getUserCount());
			holder.desc.setText(desc);
			return convertView;
		}
	}

	private class ResaultAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topicList == null ? 0 : topicList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotHolder holder;
			if(convertView == null){
				convertView = View.inflate(EditTopicActivity.this, R.layout.hot_topic_item, null);
				holder = new HotHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.creator = (TextView) convertView.findViewById(R.id.creator_name);
				convertView.setTag(holder);
			}else{
				holder = (HotHolder) convertView.getTag();
			}
			Topic topic = topicList.get(position);
			String path = CommonUtils.getScaleNotePicUrl(topic.getBucket(), topic.getAttachmentUrl(), picSize, 0);
			loadImage(holder.icon, path);
			holder.name.setText(topic.getTopic());
			String creatorInfo = getResources().getString(R.string.topic_creator_info, topic.getCreatorNickName());
			holder.creator.setText(creatorInfo);
			String desc = getResources().getString(R.string.topic_desc, topic.getFunsCount(), topic.getUserCount());
			holder.desc.setText(desc);
			return convertView;
		}
	}

	/**
	 * With no usable network only an error is shown and no request is sent; otherwise the request
	 * uses arguments 1, 15 and 0.
	 */
	private void getHotFromServer(){
		if(!CommonUtils.isNetworkCanUse(this)){
			SVProgressHUD.showErrorWithStatus(this, R.string.network_instability);
		}else{
			String url = CommonUrl.getMoreRecommendUrl(CommonController.RECOMMEND_TOPIC, 1, 15, 0);
			ClientUtils.get(this, url, new ClientUtils.RequestCallback<RecommendTopicBean>() {
				@Override
				public void onSuccess(RecommendTopicBean topicBean) {
					List<RecommendTopicInfo> recommendTopics = topicBean.getList();
					// hotList is replaced only when a non-empty list arrives, so an empty reply
					// keeps the previous rows.
					if(recommendTopics != null && recommendTopics.size() != 0){
						hotList.clear();
						for(RecommendTopicInfo t : recommendTopics ){
							hotList.add(t.getTopic());
						}
						setHotView();
					}
				}

				@Override
				public void onFailed(int errCode, String message) {
					SVProgressHUD.showErrorWithStatus(EditTopicActivity.this, R.string.get_topic_failed);
				}
			}, RecommendTopicBean.class);
		}
	}

	/**
	 * A new query clears the rows and resets topicPage to 1 before page 1 is requested and the
	 * result view is made visible.
	 */
	private void goSearch(String content) {
		if (!TextUtils.isEmpty(content)) {
			reset();
			searchTopic(false, content);
			showResaultView();
		}
	}

	private void showResaultView() {
		if (!isResaultViewShow) {
			isResaultViewShow = true;
		}
		resultView.setVisibility(View.VISIBLE);
	}

	private void reset() {
		topicList.clear();
		resaultAdapter.notifyDataSetChanged();
		topicPage = 1;
	}

	private void searchTopic(boolean isPageSearch,final String content) {
		// The URL is built from topicPage before any callback can advance it.
		String url = CommonUrl.getSearchTopicUrl(content, topicPage, pageSize);
		if (!isPageSearch) {
			topicList.clear();
			resaultAdapter.notifyDataSetChanged();
		}
		ClientUtils.get(this, url, new ClientUtils.RequestCallback<TopicSearchBean>() {
			@Override
			public void onSuccess(TopicSearchBean topicSearchBean) {
				TopicQueryResult queryResult = topicSearchBean.getQueryResult();
				if (queryResult != null && queryResult.getList() != null && queryResult.getList().size() != 0) {
					// ignore results of an outdated query
					if (EditTopicActivity.this.content.equals(content)) {
						topicList.addAll(queryResult.getList());
						topicPage++;
					}
				}
				resaultAdapter.notifyDataSetChanged();
				// The load-more state is ended on success and on failure alike so the list can
				// trigger loading again.
				topicListView.setLoadMoreComplete();
			}

			@Override
			public void onFailed(int errCode, String message) {
				topicListView.setLoadMoreComplete();
				SVProgressHUD.showErrorWithStatus(EditTopicActivity.this, R.string.get_topic_failed);
			}
		}, TopicSearchBean.class);
	}

	@Override
	public void onBackPressed() {
		hideSoftInput();
		super.onBackPressed();
	}

	@OnClick(R.id.cancle)
	public void onCancleClick(View view){
		hideSoftInput();
		finish();
	}

	private void hideSoftInput(){
		CommonUtils.hideSoftInput(this, searchInput);
	}

	private void showSoftInput(){
		CommonUtils.showSoftInput(this, searchInput);
	}

	/**
	 * The placeholder is set before fetching so a reused row does not keep showing its previous
	 * image; an empty path or null view changes nothing.
	 */
	private void loadImage(ImageView imageView, String path){
		if(!TextUtils.isEmpty(path) && imageView != null){
			imageView.setImageResource(R.drawable.default_icon);
			ImageGetter.fetchBitmap(this, imageView, path);
		}
	}

	/**
	 * Started for a result, so requestCode comes back to the caller with the Topic under
	 * TOPIC_EXT.
	 */
	public static void toEditTopicActivity(Activity activity, int requestCode){
		Intent intent = new Intent();
		intent.setClass(activity, EditTopicActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
