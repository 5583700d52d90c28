/*
 * Shows two user rankings in a ViewPager, one by notes (condition 1) and one by comments
 * (condition 2), each page holding a list with a header for the top three users. onCreateView
 * inflates and injects the layouts, wires the pager, indicator and lists, then requests the
 * current page from the server; switching page or ranking type (bangdanType) requests again. A
 * successful reply for the page still shown goes to setData, which fills the three header slots
 * from the first entries and hands the whole list to that page's ListAdapter, which shows only the
 * entries after the third. Follow buttons in the rows post follow or unfollow requests and update
 * the entry and button in place. Rank replies are dropped once the fragment is detached, which
 * isAttached tracks.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.rank.RankUserBean;
import com.valrono.prirenix.bean.rank.RankUserInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ErrorHelper;
import com.valrono.prirenix.utlis.RankUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.TokenInvalidUtils;
import com.valrono.prirenix.utlis.http.ConfigHttp;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户排行榜
 */
public class RankListUserFragment extends BaseFragment {

	private static final String TAG = RankListUserFragment.class.getSimpleName();

	/**
	 * Ranking type sent with every rank request; stays 0 until changeBangdanType sets it.
	 */
	private int bangdanType;

	/**
	 * Top-three slots for the note page; the _comment twins below serve the comment page, and
	 * setGuanjun, setYajun and setJijun pick the set by currentCondition.
	 */
	@ViewInject(R.id.jijun_user_icon)
	private CustomShapeImageView jijunIcon;
	@ViewInject(R.id.yajun_user_icon)
	private CustomShapeImageView yajunIcon;
	@ViewInject(R.id.guanjun_user_icon)
	private CustomShapeImageView guanjunIcon;
	@ViewInject(R.id.guanjun_user_name)
	private TextView guanjunName;
	@ViewInject(R.id.yajun_user_name)
	private TextView yajunName;
	@ViewInject(R.id.jijun_user_name)
	private TextView jijunName;
	@ViewInject(R.id.guanjun_note_count)
	private TextView guanjunNoteCount;
	@ViewInject(R.id.yajun_note_count)
	private TextView yajunNoteCount;
	@ViewInject(R.id.jijun_note_count)
	private TextView jijunNoteCount;

	/**
	 * The same three slots for the comment page, written only while currentCondition is
	 * CONDITION_COMMENT.
	 */
	@ViewInject(R.id.jijun_user_icon_comment)
	private CustomShapeImageView jijunIcon1;
	@ViewInject(R.id.yajun_user_icon_comment)
	private CustomShapeImageView yajunIcon1;
	@ViewInject(R.id.guanjun_user_icon_comment)
	private CustomShapeImageView guanjunIcon1;
	@ViewInject(R.id.guanjun_user_name_comment)
	private TextView guanjunName1;
	@ViewInject(R.id.yajun_user_name_comment)
	private TextView yajunName1;
	@ViewInject(R.id.jijun_user_name_comment)
	private TextView jijunName1;
	@ViewInject(R.id.guanjun_note_count_comment)
	private TextView guanjunNoteCount1;
	@ViewInject(R.id.yajun_note_count_comment)
	private TextView yajunNoteCount1;
	@ViewInject(R.id.jijun_note_count_comment)
	private TextView jijunNoteCount1;

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	@ViewInject(R.id.user_note_rank_list)
	private LoadMoreListView noteListView;
	@ViewInject(R.id.user_comment_rank_list)
	private LoadMoreListView commentListView;

	private RankListPagerAdapter pageAdapter;

	/**
	 * The two page views, note first and comment second, so pager position + 1 equals the
	 * condition value.
	 */
	private List<View> pageViews = new ArrayList<View>();

	/**
	 * Last list passed to setData, whichever page it was for; each ListAdapter keeps its own
	 * reference.
	 */
	private List<RankUserInfo> showList = new ArrayList<RankUserInfo>();

	/**
	 * Lists keyed by condition, one map each for bangdanType 1, 2 and 3, written by addData.
	 */
	private Map<Integer, List<RankUserInfo>> ribangData = new HashMap<Integer, List<RankUserInfo>>();
	private Map<Integer, List<RankUserInfo>> zhoubangData = new HashMap<Integer, List<RankUserInfo>>();
	private Map<Integer, List<RankUserInfo>> yuebangData = new HashMap<Integer, List<RankUserInfo>>();

	/**
	 * Number of users asked for per request, sent as the limit in the URL.
	 */
	private final int pageSize = 15;

	/**
	 * These values match pager position + 1, as set in onPageSelected.
	 */
	private final int CONDITION_NOTE = 1;
	private final int CONDITION_COMMENT = 2;
	/**
	 * Condition of the page on screen; starts at CONDITION_NOTE to match the pager's first page,
	 * and replies for any other condition are not displayed.
	 */
	private int currentCondition = 1;

	/**
	 * Tab titles, loaded lazily on the first getPageTitle call.
	 */
	private String[] titles;

	private ListAdapter noteListAdapter;
	private ListAdapter commentListAdapter;

	/**
	 * Offline placeholders, one per page, shown and hidden together by setOfflineShow.
	 */
	@ViewInject(R.id.user_note_offline_view)
	private View noteOfflineView;
	@ViewInject(R.id.user_comment_offline_view)
	private View commentOfflineView;

	/**
	 * One client per fragment, configured once here and shared by the rank and follow requests.
	 */
	private HttpUtils httpUtils;

	/**
	 * Signed-in user's id, cached in init; that user's own row hides its follow button.
	 */
	private long currentUserId;

	/**
	 * True between onAttach and onDetach; rank callbacks check it so late replies don't touch a
	 * detached fragment's views or resources.
	 */
	private boolean isAttached;

	public RankListUserFragment() {
		httpUtils = new HttpUtils();
		ConfigHttp.config(httpUtils);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each inflated layout is passed to ViewUtils.inject so the annotated fields and @OnClick
		// handlers bound to ids in it are connected; loadData runs last because its offline branch
		// touches the list and offline views at once.
		View view = inflater.inflate(R.layout.ranklist_user_fragment_layout,
				null);
		ViewUtils.inject(this, view);

		init();

		initPagerView(inflater);

		setViewPager();

		setIndicator();

		setListView();

		loadData(currentCondition);

		return view;
	}

	private void init() {
		currentUserId = AccountManager.getInsatnce().getAccountInfo()
				.getUserId();
		if (getArguments() != null) {

		}

	}

	private void initPagerView(LayoutInflater inflater) {
		// Cleared first so a rebuilt view on the same fragment instance doesn't append a second
		// pair of pages.
		pageViews.clear();
		View noteRankView = inflater
				.inflate(R.layout.user_note_rank_view, null);
		// Injected on their own because these layouts are not children of the fragment view until
		// the pager adds them.
		ViewUtils.inject(this, noteRankView);
		View commnetRankView = inflater.inflate(R.layout.user_comment_rank_view,
				null);
		ViewUtils.inject(this, commnetRankView);
		pageViews.add(noteRankView);
		pageViews.add(commnetRankView);
	}

	private void setIndicator() {
		indicator.setViewPager(viewPager);
		indicator
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Page 0 maps to CONDITION_NOTE and page 1 to CONDITION_COMMENT; every
						// selection asks the server again.
						currentCondition = position + 1;
						loadData(currentCondition);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

	}

	private void setViewPager() {
		// The adapter is created once per fragment and reused when the view is rebuilt.
		if (viewPager.getAdapter() == null) {
			if (pageAdapter == null) {
				pageAdapter = new RankListPagerAdapter();
			}
			viewPager.setAdapter(pageAdapter);
		}
	}

	private void setListView() {
		// The adapter check keeps the header and adapter from being added twice to the same list;
		// load-more is off because only one request of pageSize users is made.
		if (noteListView != null && noteListView.getAdapter() == null) {
			addNoteHeader();

			noteListAdapter = new ListAdapter();
			noteListView.setAdapter(noteListAdapter);
			noteListView.setLoadMoreEnable(false);

			noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows are resolved through their ViewHolder tag rather than position, so the
					// header shifting positions by one does not matter; a view without a holder
					// tag is ignored.
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null) {
						RankUserInfo userBean = (RankUserInfo) holder.followBtn
								.getTag();
						if (userBean != null) {
							toUserInfoActivity(userBean);
						}
					}
				}
			});
		}

		// Same wiring for the comment list.
		if (commentListView != null && commentListView.getAdapter() == null) {
			addCommentHeader();

			commentListAdapter = new ListAdapter();
			commentListView.setAdapter(commentListAdapter);
			commentListView.setLoadMoreEnable(false);

			commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null) {
						RankUserInfo userBean = (RankUserInfo) holder.followBtn
								.getTag();
						if (userBean != null) {
							toUserInfoActivity(userBean);
						}
					}
				}
			});
		}
	}

	private void addCommentHeader() {
		// Inflated without a parent and injected so its annotated views are bound before it joins
		// the list.
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.user_comment_rank_header_view, null);
		ViewUtils.inject(this, header);
		commentListView.addHeaderView(header);
	}

	/**
	 * Always asks for a fresh first page of pageSize users for the given condition.
	 */
	private void loadData(int currentCondition) {
		loadDataOnServer(currentCondition, pageSize);
	}

	/**
	 * Both pages switch together, whichever one is on screen.
	 */
	private void setOfflineShow(boolean isOffline) {
		if (isOffline) {
			commentOfflineView.setVisibility(View.VISIBLE);
			noteOfflineView.setVisibility(View.VISIBLE);
			noteListView.setVisibility(View.GONE);
			commentListView.setVisibility(View.GONE);
		} else {
			commentOfflineView.setVisibility(View.GONE);
			noteOfflineView.setVisibility(View.GONE);
			noteListView.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.VISIBLE);
		}
	}

	private void loadDataOnServer(final int condition, int limit) {
		// With no network nothing is sent; the offline views stay until the refresh button, a page
		// change or a type change calls this again.
		if (!CommonUtils.isNetworkCanUse(getActivity())) {
			setOfflineShow(true);
			return;
		}
		setOfflineShow(false);

		// bangdanType is read now, so a later type change starts its own request rather than
		// altering this one.
		String url = CommonUrl.getRankUserUrl(condition, bangdanType, limit);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (isAttached) {
					boolean success = false;
					String msg = "";
					if (responseInfo != null
							&& responseInfo.statusCode == 200) {
						// A parse or display failure is swallowed here, leaving success false with
						// an empty message, which setComplete turns into the generic unknown-error
						// text.
						try {
							Log.i(TAG, bangdanType + "==" + currentCondition
									+ "=======ranknotedate======="
									+ responseInfo.result);
							RankUserBean bean = JSON.parseObject(
									responseInfo.result, RankUserBean.class);
							if (bean != null) {
								// Only a success value of "1" counts; the list is shown only if
								// the requested page is still current, so a note reply arriving
								// after the user moved to the comment page is discarded without
								// any error.
								if ("1".equals(bean.getSuccess())) {
									success = true;
									if (condition == currentCondition) {
										setData(bean.getList());
									}
								} else {
									// An invalid token is left to TokenInvalidUtils and ends the
									// callback without calling setComplete.
									if (TokenInvalidUtils
											.checkTokenInvalid(
													getActivity(),
													bean.getCode())) {
										return;
									}
									msg = ErrorHelper.getErrorMsg(
											getActivity(), bean);
								}
							}
						} catch (Exception e) {
						}
					}
					// Reached for every outcome except an invalid token, including a null response
					// or a non-200 status.
					setComplete(success, msg, condition);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (isAttached) {
					setComplete(false,
							ErrorHelper.getErrorMsg(getActivity(), e),
							condition);
				}
			}
		});
	}

	/**
	 * Success needs no action here; failures show an error HUD, falling back to the unknown-error
	 * string when msg is empty.
	 */
	private void setComplete(boolean success, String msg, int condition) {
		if (!success) {
			if (TextUtils.isEmpty(msg)) {
				msg = getResources().getString(R.string.unkonwn_error);
			}
			SVProgressHUD.showErrorWithStatus(getActivity(), msg);
		}
	}

	/**
	 * All six top-slot icons route to toUserInfoActivity(View), which reads the user id the slot
	 * setters stored as the icon's tag.
	 */
	@OnClick(value = R.id.guanjun_user_icon)
	private void onGuanjunClicked(View v) {
		toUserInfoActivity(v);
	}

	@OnClick(value = R.id.yajun_user_icon)
	private void onYajunClicked(View v) {
		toUserInfoActivity(v);
	}

	@OnClick(value = R.id.jijun_user_icon)
	private void onJijunClicked(View v) {
		toUserInfoActivity(v);
	}

	@OnClick(value = R.id.guanjun_user_icon_comment)
	private void onGuanjun1Clicked(View v) {
		toUserInfoActivity(v);
	}

	@OnClick(value = R.id.yajun_user_icon_comment)
	private void onYajun1Clicked(View v) {
		toUserInfoActivity(v);
	}

	@OnClick(value = R.id.jijun_user_icon_comment)
	private void onJijun1Clicked(View v) {
		toUserInfoActivity(v);
	}

	/**
	 * Retries the page on screen.
	 */
	@OnClick(value = R.id.offline_refresh_btn)
	private void onOfflineRefreshBtnClick(View v) {
		loadData(currentCondition);
	}

	@OnClick(value = R.id.offline_setting_btn)
	private void onOfflineSettingBtnClick(View v) {
		CommonUtils.openNetSettings(getActivity());
	}

	/**
	 * Empty slots carry tag 0 from the setters, so clicking them does nothing; the tag is the long
	 * userId boxed to Long.
	 */
	private void toUserInfoActivity(View v) {
		Long userId = (Long) v.getTag();
		if (userId != null && userId != 0) {
			CommonUtils.showUserInfo(getActivity(), userId);
		}
	}

	/**
	 * Refetches only when the type actually changes, and only for the page on screen; the other
	 * page keeps its old list until it is selected again.
	 */
	public void changeBangdanType(int type) {
		if (this.bangdanType != type) {
			this.bangdanType = type;
			loadData(currentCondition);
		}
	}

	/**
	 * Uses currentCondition as the key; types other than 1, 2 and 3 are not stored.
	 */
	private void addData(List<RankUserInfo> list) {
		if (bangdanType == 1) {
			ribangData.put(currentCondition, list);
		} else if (bangdanType == 2) {
			zhoubangData.put(currentCondition, list);
		} else if (bangdanType == 3) {
			yuebangData.put(currentCondition, list);
		}
	}

	/**
	 * Runs only when the reply's condition equals currentCondition, so the view and adapter chosen
	 * here belong to the requested page. Example: 5 users put users 0 to 2 in the header slots and
	 * give the adapter all 5, of which it shows 2 rows.
	 */
	private void setData(List<RankUserInfo> list) {
		this.showList = list;
		View listView = null;
		ListAdapter adapter = null;
		if (currentCondition == CONDITION_NOTE) {
			listView = noteListView;
			adapter = noteListAdapter;
		} else if (currentCondition == CONDITION_COMMENT) {
			listView = commentListView;
			adapter = commentListAdapter;
		}
		// An empty list hides the whole list view, header included, while keeping its space in the
		// layout.
		if (showList.size() == 0) {
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
		List<RankUserInfo> topList = new ArrayList<RankUserInfo>();
		// i <= 2 caps the header at three users; a shorter list leaves the remaining slots as
		// initTopView cleared them.
		for (int i = 0; i < list.size() && i <= 2; i++) {
			RankUserInfo userBean = list.get(i);
			topList.add(userBean);
		}
		setTopThree(topList);
		// The adapter gets the full list and skips the first three itself.
		adapter.showList = list;
		adapter.notifyDataSetChanged();
	}

	private void setTopThree(List<RankUserInfo> topList) {
		// Clearing all three slots first removes users left over from a longer previous list.
		initTopView();
		for (int i = 0; i < topList.size(); i++) {
			setTopView(topList.get(i), i);
		}
	}

	private void initTopView() {
		setGuanjun(null);
		setYajun(null);
		setJijun(null);
	}

	/**
	 * count is the 0-based rank: 0 first, 1 second, 2 third; any other value is ignored.
	 */
	private void setTopView(RankUserInfo userBean, int count) {
		if (count == 0) {
			setGuanjun(userBean);
		} else if (count == 1) {
			setYajun(userBean);
		} else if (count == 2) {
			setJijun(userBean);
		}
	}

	/**
	 * Fills the third slot from userBean, or blanks it when null with an empty photo, name and
	 * count and a tag of 0. currentCondition picks both the count string and which page's views
	 * are written.
	 */
	private void setJijun(RankUserInfo userBean) {
		String photo = "";
		String username = "";
		String noteCount = "";
		long userId = 0;
		if (userBean != null) {
			photo = CommonUtils.getScaleCircleAvatarUrl(userBean.getBucket(),
					userBean.getHeadPhoto(), 100);
			username = CommonUtils.decode(userBean.getNickName());
			if (currentCondition == 1) {
				noteCount = getResources().getString(R.string.rank_note_count,
						userBean.getCount());
			} else {
				noteCount = getResources().getString(
						R.string.rank_comment_count, userBean.getCount());
			}
			userId = userBean.getUserId();
		}
		if (currentCondition == CONDITION_NOTE) {
			// Only the border is drawn when there is no user or the head photo is not an http URL.
			jijunIcon.setOnlyDrawBorder(userBean != null && CommonUtils.isHttpUrl(userBean
					.getHeadPhoto()) ? false : true);
			loadImage(jijunIcon, photo);
			jijunIcon.setTag(userId);
			jijunName.setText(username);
			jijunNoteCount.setText(noteCount);
		} else if (currentCondition == CONDITION_COMMENT) {
			jijunIcon1.setOnlyDrawBorder(userBean != null && CommonUtils.isHttpUrl(userBean
					.getHeadPhoto()) ? false : true);
			loadImage(jijunIcon1, photo);
			jijunIcon1.setTag(userId);
			jijunName1.setText(username);
			jijunNoteCount1.setText(noteCount);
		}
	}

	/**
	 * Same as setJijun, for the second slot.
	 */
	private void setYajun(RankUserInfo userBean) {
		String photo = "";
		String username = "";
		String noteCount = "";
		long userId = 0;
		if (userBean != null) {
			photo = CommonUtils.getScaleCircleAvatarUrl(userBean.getBucket(),
					userBean.getHeadPhoto(), 100);
			username = CommonUtils.decode(userBean.getNickName());
			if (currentCondition == 1) {
				noteCount = getResources().getString(R.string.rank_note_count,
						userBean.getCount());
			} else {
				noteCount = getResources().getString(
						R.string.rank_comment_count, userBean.getCount());
			}
			userId = userBean.getUserId();
		}
		if (currentCondition == CONDITION_NOTE) {
			yajunIcon.setOnlyDrawBorder(userBean != null && CommonUtils.isHttpUrl(userBean
					.getHeadPhoto()) ? false : true);
			loadImage(yajunIcon, photo);
			yajunIcon.setTag(userId);
			yajunName.setText(username);
			yajunNoteCount.setText(noteCount);
		} else if (currentCondition == CONDITION_COMMENT) {
			yajunIcon1
					.setOnlyDrawBorder(userBean != null && CommonUtils.isHttpUrl(userBean
							.getHeadPhoto()) ? false : true);
			loadImage(yajunIcon1, photo);
			yajunIcon1.setTag(userId);
			yajunName1.setText(username);
			yajunNoteCount1.setText(noteCount);
		}
	}

	/**
	 * Same as setJijun, for the first slot.
	 */
	private void setGuanjun(RankUserInfo userBean) {
		String photo = "";
		String username = "";
		String noteCount = "";
		long userId = 0;
		if (userBean != null) {
			photo = CommonUtils.getScaleCircleAvatarUrl(userBean.getBucket(),
					userBean.getHeadPhoto(), 100);
			username = CommonUtils.decode(userBean.getNickName());
			if (currentCondition == 1) {
				noteCount = getResources().getString(R.string.rank_note_count,
						userBean.getCount());
			} else {
				noteCount = getResources().getString(
						R.string.rank_comment_count, userBean.getCount());
			}
			userId = userBean.getUserId();
		}
		if (currentCondition == CONDITION_NOTE) {
			guanjunIcon.setOnlyDrawBorder(userBean != null && CommonUtils.isHttpUrl(userBean
					.getHeadPhoto()) ? false : true);
			loadImage(guanjunIcon, photo);
			guanjunIcon.setTag(userId);
			guanjunName.setText(username);
			guanjunNoteCount.setText(noteCount);
		} else if (currentCondition == CONDITION_COMMENT) {
			guanjunIcon1
					.setOnlyDrawBorder(userBean != null && CommonUtils.isHttpUrl(userBean
							.getHeadPhoto()) ? false : true);
			loadImage(guanjunIcon1, photo);
			guanjunName1.setText(username);
			guanjunIcon1.setTag(userId);
			guanjunNoteCount1.setText(noteCount);
		}
	}

	/**
	 * Serves the two prebuilt views from pageViews instead of creating pages; each view is its own
	 * key object, which isViewFromObject checks by identity.
	 */
	class RankListPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same prebuilt view so it can be added again when the page returns; the
			// view keeps its list and header.
			View view = pageViews.get(position);
			container.removeView(view);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// titles must have at least as many entries as pageViews, since position indexes it
			// directly.
			if (titles == null) {
				titles = getResources().getStringArray(
						R.array.rank_list_user_pager_titles);
			}
			return titles[position];
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}

	/**
	 * Row clicks pass the whole entry; unlike the View overload, there is no check for a zero id.
	 */
	private void toUserInfoActivity(RankUserInfo userBean) {
		CommonUtils.showUserInfo(getActivity(), userBean.getUserId());
	}

	private void addNoteHeader() {
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.user_note_rank_header_view, null);
		ViewUtils.inject(this, header);
		noteListView.addHeaderView(header);
	}

	/**
	 * The default icon is set first so a recycled row or cleared slot never shows the previous
	 * user's picture while the new one loads; an empty url stops there.
	 */
	private void loadImage(ImageView imageView, String url) {
		imageView.setImageResource(R.drawable.default_icon);
		if (!TextUtils.isEmpty(url)) {
			ImageGetter.fetchBitmap(getActivity(), imageView, url);
		}
	}

	/**
	 * Sends one follow or unfollow POST chosen by the entry's current isFollow; on success it
	 * flips isFollow and the button background in place, so the next click does the opposite.
	 */
	private void followUser(final RankUserInfo userBean, final View followBtn) {
		Log.i(TAG, "======" + CommonUtils.decode(userBean.getNickName()));
		// An isFollow of NOT_FOLLOW means the request adds a follow; any other value means it cancels one.
		boolean addAttention = userBean.getIsFollow() == UserExtInfo.NOT_FOLLOW ? true : false;
		String url = CommonUrl.getAddOrCancleFollowUrl(userBean.getUserId(),
				addAttention);
		// Final copy so the anonymous callback can tell which action was requested.
		final boolean z = addAttention;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean success = false;

				if (responseInfo != null && responseInfo.statusCode == 200) {
					try {
						CommonBean bean = JSON.parseObject(
								responseInfo.result, CommonBean.class);
						if (bean != null) {
							if ("1".equals(bean.getSuccess())) {
								success = true;
							} else {
								// An invalid token is handled by TokenInvalidUtils and ends the
								// callback with no toast.
								if (TokenInvalidUtils
										.checkTokenInvalid(getActivity(),
												bean.getCode())) {
									return;
								}
								// A code of 7200 is also treated as success.
								if ("7200".equals(bean.getCode())) {
									success = true;
								}
							}
						}
					} catch (Exception e) {

					}
				}

				// The entry and button are updated directly rather than by reloading the list; on
				// failure both stay as they were.
				if (success) {
					String msg;
					if (z) {
						msg = "已关注！";
						userBean.setIsFollow(UserExtInfo.FOLLOWED);
						setIsFollowed(followBtn);
					} else {
						msg = "取消关注！";
						userBean.setIsFollow(UserExtInfo.NOT_FOLLOW);
						setUnFollowed(followBtn);
					}
					ToastUtils.showSuccess(msg, Toast.LENGTH_LONG);
				} else {
					String msg;
					if (z) {
						msg = "添加关注失败！";
					} else {
						msg = "取消关注失败！";
					}
					ToastUtils.showFail(msg, Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A transport failure shows the generic error, whichever action was tried.
				ToastUtils.showFail(R.string.unkonwn_error, Toast.LENGTH_LONG);
			}
		});
	}

	private void setUnFollowed(View followBtn) {
		followBtn.setBackgroundResource(R.drawable.guanzhu_btn);
	}

	private void setIsFollowed(View followBtn) {
		followBtn.setBackgroundResource(R.drawable.yiguanzhu_btn);
	}

	/**
	 * Shows ranks four onward: getCount subtracts the three header entries and getView reads
	 * showList at position + 3. Example: 15 entries give 12 rows, and row 0 shows entry 3. It also
	 * handles clicks on each row's follow button.
	 */
	class ListAdapter extends BaseAdapter implements View.OnClickListener {
		List<RankUserInfo> showList = new ArrayList<RankUserInfo>();

		@Override
		public int getCount() {
			// A null list, or one of three or fewer entries, leaves the list with no rows, only
			// the header.
			return showList != null && showList.size() > 3 ? showList.size() - 3
					: 0;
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.rank_user_item, null);
				holder = new ViewHolder();
				holder.rankCount = (TextView) convertView
						.findViewById(R.id.rank_count);
				holder.usericon = (CustomShapeImageView) convertView
						.findViewById(R.id.rank_item_user_icon);
				holder.count = (TextView) convertView
						.findViewById(R.id.rank_item_note_count);
				holder.username = (TextView) convertView
						.findViewById(R.id.rank_item_user_name);
				holder.followBtn = (TextView) convertView
						.findViewById(R.id.rank_item_btn_text);

				convertView.setTag(holder); // Tag与View绑定
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The rank label comes from the row position, not the list index; RankUtils supplies
			// the text.
			holder.rankCount.setText(RankUtils.getRankNum(position));
			RankUserInfo userBean = showList.get(position + 3);
			String nickname = CommonUtils.decode(userBean.getNickName());
			holder.username.setText(nickname);
			String photo = CommonUtils.getScaleCircleAvatarUrl(
					userBean.getBucket(), userBean.getHeadPhoto(), 80);
			holder.usericon.setOnlyDrawBorder(CommonUtils.isHttpUrl(userBean
					.getHeadPhoto()) ? false : true);

			loadImage(holder.usericon, photo);

			String count;
			if (currentCondition == 1) {
				count = getResources().getString(R.string.rank_note_count,
						userBean.getCount());
			} else {
				count = getResources().getString(R.string.rank_comment_count,
						userBean.getCount());
			}
			holder.count.setText(count);
			// The user's own row hides the follow button; INVISIBLE keeps the row layout aligned.
			if (currentUserId != userBean.getUserId()) {
				holder.followBtn.setVisibility(View.VISIBLE);
				if (userBean.getIsFollow() == UserExtInfo.NOT_FOLLOW) {
					setUnFollowed(holder.followBtn);
				} else {
					setIsFollowed(holder.followBtn);
				}
			} else {
				holder.followBtn.setVisibility(View.INVISIBLE);
			}
			// The tag is reset on every bind, the user's own row included, so after recycling the
			// row click and the follow click both find the current entry.
			holder.followBtn.setTag(userBean);
			holder.followBtn.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The entry comes from the tag set in getView.
			RankUserInfo userBean = (RankUserInfo) v.getTag();
			if (userBean != null) {
				followUser(userBean, v);
			}
		}
	}

	/**
	 * Cached row views, stored as the row view's tag by getView.
	 */
	class ViewHolder {
		TextView rankCount;
		CustomShapeImageView usericon;
		TextView count;
		TextView username;
		TextView followBtn;
	}
}
