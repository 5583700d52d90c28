/*
 * Shows the signed-in user's followed topics in a swipeable, paged list, with a panel of
 * recommended hot topics drawn as coloured chips. Followed-topic pages come from TopicController
 * by page number: page 1 replaces the list and later pages are appended. TopicAdapter registers
 * with TopicController as a DataNotifier, so follow and unfollow changes made elsewhere update the
 * rows without a reload. The hot panel is shown only while three or fewer topics are followed.
 * Each tap on the refresh text fetches the next hot page, and the pages wrap back to the first
 * when one comes back empty.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.component.note.TopicNoMineInfo;
import com.valrono.prirenix.component.topic.TopicItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.view.FlowLayout;
import com.valrono.prirenix.view.swipeLayout.SwipeMenu;
import com.valrono.prirenix.view.swipeLayout.SwipeMenuCreator;
import com.valrono.prirenix.view.swipeLayout.SwipeMenuItem;
import com.valrono.prirenix.view.swipeLayout.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * @ClassName: MineTopicFragment
 * @Description:我的话题界面
 */
public class MineTopicFragment extends BaseNoDataRefreshFragment {
	@ViewInject(R.id.topic_list) private SwipeMenuListView listView;
	@ViewInject(R.id.iv_refresh_bar) private ImageView ivRefreshBar;
	@ViewInject(R.id.tv_refresh) private TextView tv_refresh;
	@ViewInject(R.id.rl_hot_topic) private RelativeLayout rl_hot_topic;
	@ViewInject(R.id.topic_hot_list_view) private RelativeLayout topic_hot_list_view;
	private FlowLayout flowLayout;
	private View headView;
	private TopicAdapter adapter;
	/**
	 * Not read in this class; the followed-topic request is sent without a page size.
	 */
	private static final int PAGE_SIZE = 8;
	/**
	 * Next followed-topic page to request; it moves on only after a successful load and is reset
	 * to 1 by pull-to-refresh.
	 */
	private int pageNum = 1;
	/**
	 * Next hot-topic page; advanced after each non-empty result and wrapped to 1 when a later page
	 * is empty.
	 */
	private int pageHotNum = 1;
	/**
	 * Five chip backgrounds, matching the 0..4 range of the indexes that getRandom produces.
	 */
	private int[] bgColor = {R.drawable.bg_hot_search1, R.drawable.bg_hot_search2, R.drawable.bg_hot_search3,
	                          R.drawable.bg_hot_search4, R.drawable.bg_hot_search5 };

	@Override
	public View getContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.mine_topic_layout_fragment, null);
		// Injection must run before initView and setupView, which use the injected views.
		// setupView must run before loadData, whose callback uses the adapter it creates.
		ViewUtils.inject(this, view);
		initView();
		setupView();
		setRefreshFlag(FLAG_CHECK);
		loadData();
		setNodataPromptText(R.string.no_follow_topic_and_add);
		loadHotKeyWord();
		return view;
	}

	private void initView() {
		headView = View.inflate(getActivity(), R.layout.search_history_header, null);
		flowLayout = (FlowLayout) headView.findViewById(R.id.flow_hot);
		// The hot-topic header is built in code and placed inside the injected panel, so
		// flowLayout can be filled later.
		topic_hot_list_view.addView(headView);
		final TopicNoMineInfo noMineInfo = new TopicNoMineInfo(getActivity());
		noMineInfo.setNodataPromptText(getActivity().getString(R.string.no_topic_note));
		setTopicNoDataViewVisible(noMineInfo);
	}

	private void setupView() {
		listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
				loadData();
			}
		});
		listView.setTopOverScrollEnable(false);
		listView.setBottomOverScrollEnable(false);
		listView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(getActivity());
				item.setBackground(R.drawable.mine_topic_menu_delete_bg);
				int width = getResources().getDimensionPixelSize(R.dimen.mine_swipe_menu_width);
				item.setWidth(width);
				item.setTitle("取消关注");
				item.setTitleColor(Color.parseColor("#fefefe"));
				item.setTitleSize(19);
				item.setId(1);
				menu.addMenuItem(item);
			}
		});
		listView.setSwipeDirection(1);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// UNFOLLOWED is sent for the only menu item, the unfollow button with id 1.
				long id = adapter.getItem(position);
				String url = getActionUrl(id, TopicInfo.UNFOLLOWED);
				ActionUtils.runAction(getActivity(), url);
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long topicId = adapter.getItem(position);
				String action = getActivityAction(topicId);
				ActionUtils.runAction(getActivity(), action);
			}
		});
		adapter = new TopicAdapter(getActivity());
		listView.setAdapter(adapter);
		// Registers the adapter so TopicController's add and delete notices reach the visible
		// list; onDestroyView removes it again.
		TopicController.getInstance().addDataNotifier(adapter);

	}

	@Override
	public View getScrollableView() {
		return listView;
	}

	/**
	 * Builds the action that opens TopicDetailActivity for a topic id. Row taps and hot-topic
	 * chips share it.
	 */
	private String getActivityAction(long id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("data_id", String.valueOf(id));
		return ActivityOperateAction.getActivityActionUrl(TopicDetailActivity.class.getName(), params);
	}

	/**
	 * Builds a controller action that calls TopicController.setFollowTopic with the topic id and
	 * the new follow state.
	 */
	private String getActionUrl(long id, int state) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(id));
		params.put("state", String.valueOf(state));
		return ControllerAction.getActionUri(TopicController.class.getName(), "setFollowTopic", params);
	}

	private void loadData() {
		// A guest has no followed topics, so the refresh indicator is simply stopped and nothing
		// is requested.
		if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
			TopicController.getInstance().getFollowsTopic(loginUserId, pageNum, new OnDataCallback<List<Long>>() {

				@Override
				public void onSuccess(List<Long> list) {
					super.onSuccess(list);
					// The callback may arrive after the fragment is detached; views are touched
					// only while it is still attached.
					if (isAttached) {
						if (1 == pageNum) {
							adapter.setData(list);
							// The hot panel is re-evaluated only on the first page, because
							// appended pages can only raise the count further.
							setHotTopicShow(list.size());
						} else {
							adapter.addData(list);
						}
						// Load-more stays enabled only when exactly 20 ids arrived. For example,
						// 20 ids on page 2 keeps it on and pageNum becomes 3, while 7 ids turns it
						// off.
						listView.setLoadMoreComplete(list.size() == 20, true);
						showNoDataView(adapter.isEmpty());
						pageNum++;
						setRefreshFinish();
					}
				}

				@Override
				public void onFailed(int code, String msg) {
					super.onFailed(code, msg);
					if (isAttached) {
						// pageNum is not advanced on failure, so the next load-more or refresh
						// asks for the same page again.
						listView.setLoadMoreComplete(true, false);
						showNoDataView(adapter.isEmpty());
						setRefreshFinish();
					}
				}
			});
		} else {
			setRefreshFinish();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this the controller would keep notifying an adapter whose views are gone.
		TopicController.getInstance().removeDataNotifier(adapter);
	}

	@Override
	public void onRefreshStart() {
		// Resetting to page 1 makes the success branch replace the list instead of appending to
		// it.
		pageNum = 1;
		loadData();
	}

	/**
	 * Holds followed topic ids, not topic objects; each row looks up its data from TopicController
	 * when it is bound.
	 */
	class TopicAdapter extends BaseAdapterInject<Long> implements DataNotifier {

		public TopicAdapter(Context context) {
			super(context);
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}

		@Override
		public void deleteData(int type, long... ids) {
			// Only TYPE_FOLLOW_TOPIC removes rows. Duplicate ids in one call are collapsed before deletion.
			if (type == TYPE_FOLLOW_TOPIC) {
				List<Long> useIds = new ArrayList<Long>();
				for (long id : ids) {
					if (!useIds.contains(id)) {
						useIds.add(id);
					}
				}
				deleteList(useIds);
				// After rows are removed, the empty prompt and the hot panel follow the new row
				// count. For example, going from 4 rows to 3 shows the hot panel.
				showNoDataView(isEmpty());
				setHotTopicShow(getCount());
			}
		}

		@Override
		public void addData(int type, long... ids) {
			// Following a topic and posting a note both put the topic ids at the top of the list.
			if (type == TYPE_FOLLOW_TOPIC
					|| type == TYPE_POST_NOTE
					|| type == TYPE_POST_NOTE_WITH_ATTENTION_GAME) {
				List<Long> useIds = new ArrayList<Long>();
				for (long id : ids) {
					if (!useIds.contains(id)) {
						useIds.add(id);
					}
				}
				// New ids come first and the current rows follow. The current rows are copied into
				// the new list before deleteAll is called, and then the list is rebuilt from that
				// copy.
				List<Long> list = new ArrayList<Long>();
				list.addAll(useIds);
				list.addAll(data);
				deleteAll();
				addData(list);
				showNoDataView(isEmpty());
				setHotTopicShow(getCount());
			}
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.topic_info_item_view;
		}

		@Override
		public BaseHolderInject<Long> getNewHolder(int position) {
			return new Holder();
		}

		class Holder extends BaseHolderInject<Long> {
			@ViewInject(R.id.topic_item) TopicItem topicItem;

			@Override
			public void loadData(Long data, int position) {
				// Topic details come from the controller's cache by id, so the row needs only the
				// id stored in the adapter.
				TopicData topicData = TopicController.getInstance().getDataById(data);
				topicItem.setData(topicData.getTopicInfo());
			}
		}
	}

	@OnClick(R.id.tv_refresh)
	public void onRefreshClick(View v) {
		// The spinner starts first; setHotkeyWordView clears it once the result arrives.
		refreshHotwords();
		loadHotKeyWord();
	}

	private void refreshHotwords() {
		Animation refreshAnim = AnimationUtils.loadAnimation(getActivity(),
		                                                     R.anim.refresh_hotwords_bar);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the refresh animation at an even speed, without easing.
		refreshAnim.setInterpolator(lin);
		if (ivRefreshBar != null) {
			ivRefreshBar.startAnimation(refreshAnim);
		}
	}

	private void loadHotKeyWord() {
		CommonController.getInstance().getMoreTopic(pageHotNum, 0, 8, new OnDataCallback<List<Long>>() {
			@Override
			public void onSuccess(List<Long> ids) {
				super.onSuccess(ids);
				if (isAttached) {
					setHotkeyWordView(ids);
				}
			}

			@Override
			public void onFailed(int code, String msg) {
				super.onFailed(code, msg);
				if (isAttached) {
					// On failure the whole hot panel is hidden, not just left showing its old
					// chips.
					rl_hot_topic.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setHotkeyWordView(List<Long> ids) {
		if (ids.size() <= 0) {
			if (ivRefreshBar != null) {
				ivRefreshBar.clearAnimation();
			}
			// Past the last page: start over from the first one, unless that one is empty too
			if (pageHotNum > 1) {
				pageHotNum = 1;
				loadHotKeyWord();
			}
			return;
		}
		// Advanced before the chips are built, so the next refresh tap requests the following
		// page.
		pageHotNum++;
		int sum = flowLayout.getChildCount();
		if (sum > 0) {
			// Chips from the previous page are removed so that each page replaces the last one
			// instead of adding to it.
			flowLayout.removeAllViews();
		}
		// One background index per chip, with no two neighbouring chips sharing a colour.
		ArrayList<Integer> randomList = getRandom(ids.size());
		for (int x=0; x<ids.size(); x++) {
			RecommendTopicInfo recommendTopic = CommonController.getInstance().getRecommendTopic(ids.get(x));
			TopicInfo topicInfo = recommendTopic.getTopic();
			final Topic topic = new Topic();
			// The recommended TopicInfo is copied into a search Topic, which supplies the chip
			// text and the id used by the click handler.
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
			final TextView child = (TextView) View.inflate(getActivity(), R.layout.search_hot_text, null);
			child.setText(topic.getTopic());
			int randomBg = randomList.get(x);
			child.setBackgroundResource(bgColor[randomBg]);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String action = getActivityAction(topic.getId());
					ActionUtils.runAction(getActivity(), action);
				}
			});
			flowLayout.addView(child);
		}
		flowLayout.forceLayout();
		if (ivRefreshBar != null) {
			ivRefreshBar.clearAnimation();
		}
	}

	/**
	 * Returns size indexes in 0..4 where no value equals the one before it. lastNum starts at 0,
	 * so the first value is never 0. For size 3 a draw of 2, 2, 4, 1 gives [2, 4, 1], because the
	 * repeated 2 is skipped. A size of 0 returns an empty list at once.
	 */
	private ArrayList<Integer> getRandom(int size) {
		ArrayList<Integer> arr = new ArrayList<>();
		int lastNum = 0;
		Random random = new Random();
		while (arr.size() < size) {
			int num = random.nextInt(5);
			if (num != lastNum) {
				arr.add(num);
				lastNum = num;
			}
			if (arr.size() >= size){
				break;
			}
		}
		return arr;
	}

	private void setHotTopicShow(int count) {
		// The hot panel appears when three or fewer topics are followed. For example, a count of 3
		// shows it and a count of 4 hides it.
		if (count <= 3) {
			rl_hot_topic.setVisibility(View.VISIBLE);
		} else {
			rl_hot_topic.setVisibility(View.GONE);
		}
	}
}
