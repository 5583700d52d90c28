/*
 * Shows another user's profile: a zoomable header with avatar, name, sign and follow and fan
 * counts, plus a three-page pager with note grids, a details page and a grid of followed games.
 * onCreate injects the views, inflates the header and the pages, sets up the layout and adapters,
 * reads the intent extras and then calls getData. getData sends requests either by user id right
 * away, or first looks the user up by name to learn the id and sends the rest from that response.
 * Both note grids page through server results using page counters and in-flight flags, and load
 * the next page when scrolled to the end until the totals from getCount are reached. The follow
 * button posts a follow or unfollow request and then updates the button, the shared follow cache
 * and AttentionHelper.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.count.CountBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteInfoListBean;
import com.valrono.prirenix.bean.user.UserBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.database.core.CoreCache;
import com.valrono.prirenix.fragment.FollowedFragment;
import com.valrono.prirenix.manager.GameManager;
import com.valrono.prirenix.oss.OSSUtils;
import com.valrono.prirenix.utlis.AttentionHelper;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.HttpCode;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.pulltozoomview.usercenterview.UserCenterLayout;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 好友资料界面
 */
public class FriendinfoActivity extends BaseActivity {
	/**
	 * Intent extra key for the numeric user id read in getIntentData; when it is missing, userId
	 * stays 0.
	 */
	public static final String USERID = "userid";
	/**
	 * Intent extra key for a user name; when it is present, getData looks the user up by name
	 * instead of by id.
	 */
	public static final String USERNAME = "username";

	public static final int COUNT_TUCAO = 1;
	public static final int COUNT_CAOTU = 2;
	public static final int COUNT_FOLLOWS = 3;
	public static final int COUNT_FANS = 4;

	/**
	 * Intent extra key for canEnable, which controls whether the follows and fans lists can be
	 * opened.
	 */
	public static final String EXTRA_ENABLE = "extra_enable";

	/**
	 * Pager positions match the order in which initPagerView adds the pages to views;
	 * onPageSelected relies on this order to choose the list to track.
	 */
	public static final int POS_NEWVIEW = 0;
	public static final int POS_COLLECTIONVIEW = 1;
	public static final int POS_SUBSCRIBEVIEW = 2;

	/**
	 * Note type codes shared by getNoteFromServer, getUrl, setDataChange and loadMoreNote; any
	 * value other than TYPE_CAOTU is handled as tucao.
	 */
	public static final int TYPE_CAOTU = 0;
	public static final int TYPE_TUCAO = 1;

	// 用来接收传过来的参数
	private long userId;
	/**
	 * Set from EXTRA_ENABLE and false by default; showFollowsOrFans does nothing unless it is
	 * true.
	 */
	private boolean canEnable;

	// 缩放图片
	private ImageView zoomView;

	/**
	 * Inflated in initView; setHeaderMarginTop pads its top by the status bar height.
	 */
	private View headerView;

	// 标题栏
	private View titleView;

	// 3个pager的页
	private List<View> views = new ArrayList<View>();

	// 动态界面
	@ViewInject(R.id.user_centet_new_view)
	private View newView;
	/**
	 * Shown instead of newView by showNewOfflineView when the visible note grid is empty or a
	 * count request fails.
	 */
	@ViewInject(R.id.new_view_offline_refresh)
	private View newOfflineView;
	@ViewInject(R.id.user_center_note_num)
	private TextView noteNum;
	@ViewInject(R.id.user_center_note_tucao)
	private TextView tucaoView;
	@ViewInject(R.id.user_center_note_caotu)
	private TextView caotuView;
	@ViewInject(R.id.user_center_new_view_gridview)
	private GridView tucaoGrideview;
	@ViewInject(R.id.user_center_new_view_gridview1)
	private GridView caotuGrideview;
	/**
	 * Next page to request for each note type. Both start at 1 and advance only after a non-empty
	 * page arrives in setDataChange.
	 */
	private int caotuPageNum = 1;
	private int tucaoPageNum = 1;
	/**
	 * Totals from getCount. loadMoreNote stops requesting a type once its adapter holds this many
	 * items, and while they are still 0 no scroll-triggered load is sent.
	 */
	private int tucaoCount;
	private int caotuCount;
	/**
	 * Items requested per page by getUrl, for both note types.
	 */
	private int pageSize = 20;
	private NoteAdapter tucaoAdapter;
	private NoteAdapter caotuAdapter;
	/**
	 * Tracks which note grid is visible; the pager listener and setDataChange read it to pick the
	 * list to track and whose empty state to show.
	 */
	private boolean caotuShow = true;// 默认为草图
	/**
	 * Limits getCount to one request at a time; both callbacks clear it.
	 */
	private boolean isCountLoading;
	/**
	 * In-flight flags for each note type. They are set before a page request, cleared on failure
	 * or on a non-empty page, and checked by the scroll listeners so that reaching the end does
	 * not start a second request.
	 */
	private boolean isCaotuRefresh;
	private boolean isTucaoRefresh;

	// 图片大小
	private int picSize = 200;

	// 资料界面
	@ViewInject(R.id.attention_parent)
	private View attentionView;
	@ViewInject(R.id.user_name)
	private TextView friendName;
	@ViewInject(R.id.friend_sign)
	private TextView friendSign;
	@ViewInject(R.id.friend_follow_count)
	private TextView friendFollowCount;
	@ViewInject(R.id.friend_funs_count)
	private TextView friendFunsCount;

	/**
	 * Extended info of the shown user, filled in when a profile request succeeds. The private
	 * message button and setSuccess use it, and it is null until then.
	 */
	private UserExtInfo userExtinfo;

	@ViewInject(R.id.info_view_offline_refresh)
	private View infoOfflineView;
	@ViewInject(R.id.info_view)
	private View infoView;

	// 性别
	@ViewInject(R.id.xingbie)
	private TextView textViewSex;
	// 生日
	@ViewInject(R.id.shengri)
	private TextView textViewShengri;
	// 地区
	@ViewInject(R.id.diqu)
	private TextView textViewDiqu;
	// 星座
	@ViewInject(R.id.xingzuo)
	private TextView textViewXingzuo;
	// 头像
	@ViewInject(R.id.friend_icon)
	private CustomShapeImageView friendIcon;
	/**
	 * Pull-to-zoom container that holds the zoom image, the title bar, the header and the pager.
	 * It follows the scrolling of whichever AbsListView was last passed to setAbsListView.
	 */
	@ViewInject(R.id.friend_info_layout)
	private UserCenterLayout userCenterLayout;
	@ViewInject(R.id.attention_text)
	private TextView attentionText;
	@ViewInject(R.id.attention_img)
	private ImageView attentionImg;

	/**
	 * From the USERNAME extra; when it is non-empty, getData resolves the user by name.
	 */
	private String userName;

	/**
	 * Current follow state. The attention button requests the opposite, and only
	 * setAttention(boolean) changes it.
	 */
	private boolean isFollowed;

	private SubscribeAdapter gameAdapter;

	// 游戏界面
	@ViewInject(R.id.game_view_offline_refresh)
	private View gameOfflineView;
	@ViewInject(R.id.user_center_game_view)
	private View gameView;
	@ViewInject(R.id.user_center_subscribe_view_gridview)
	private GridView subscribeGridview;
	@ViewInject(R.id.user_center_subscribe_num)
	private TextView subscribeNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendinfo_layout);
		// Fills only the fields whose ids are in the content view. Fields in the header, title and
		// pager pages are filled by initView, so setView must run after it.
		ViewUtils.inject(this);
		initView();
		setView();
		// The extras must be read before getData, which uses userId and userName to decide which
		// requests to send.
		getIntentData();
		// 网络请求
		getData();
	}

	private void initView() {
		// Inflated without a parent; setUserCenterLayout hands these views to userCenterLayout.
		zoomView = (ImageView) getLayoutInflater().inflate(R.layout.user_center_zoom_view, null);
		headerView = getLayoutInflater().inflate(R.layout.friendinfo_header_view, null);
		titleView = getLayoutInflater().inflate(R.layout.user_center_title_layout, null);
		// Hides the settings entry of the shared title layout on this screen.
		titleView.findViewById(R.id.user_center_setting).setVisibility(View.GONE);
		// Injecting the title and header views fills the annotated fields whose ids are in those
		// layouts.
		ViewUtils.inject(this, titleView);
		ViewUtils.inject(this, headerView);

		// 初始化pager
		initPagerView();
	}

	// 返回
	@OnClick(R.id.attention_cancel)
	private void onBackClicked(View view) {
		finish();
	}

	/**
	 * 显示图文界面的断网刷新界面
	 * 
	 * @param isShow
	 */
	private void showNewOfflineView(boolean isShow) {
		// The offline view and newView never show together; after either branch exactly one of
		// them is visible.
		if (isShow) {
			newOfflineView.setVisibility(View.VISIBLE);
			newView.setVisibility(View.GONE);
		} else {
			newOfflineView.setVisibility(View.GONE);
			newView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示游戏界面的断网刷新界面
	 * 
	 * @param isShow
	 */
	private void showGameOfflineView(boolean isShow) {
		if (isShow) {
			gameOfflineView.setVisibility(View.VISIBLE);
			gameView.setVisibility(View.GONE);
		} else {
			gameOfflineView.setVisibility(View.GONE);
			gameView.setVisibility(View.VISIBLE);
		}
	}

	// 初始化pager
	private void initPagerView() {

		// Clearing first keeps the list at three pages. The add order below defines POS_NEWVIEW,
		// POS_COLLECTIONVIEW and POS_SUBSCRIBEVIEW.
		views.clear();

		View newview = getLayoutInflater().inflate(R.layout.user_center_new_view, null, false);
		views.add(newview);
		// Each page is injected right after it is inflated, so its grids and text views are ready
		// before setView uses them.
		ViewUtils.inject(this, newview);

		View collectionView = getLayoutInflater().inflate(R.layout.friend_info_view, null, false);
		views.add(collectionView);
		ViewUtils.inject(this, collectionView);

		View subscribeView = getLayoutInflater().inflate(R.layout.user_center_subscribe_view, null, false);
		views.add(subscribeView);
		ViewUtils.inject(this, subscribeView);

	}

	// 初始化界面
	private void setView() {

		// The follow button stays disabled until a profile response sets the follow state through
		// setAttention.
		attentionView.setEnabled(false);

		// 设置header的topmargin
		setHeaderMarginTop();

		// 设置container
		setUserCenterLayout();

		// 设置动态笔记数量
		setNoteNum(0);

		// 订阅数量
		setSubscribeNum(0);

		// 设置吐槽笔记的adapter
		setTucaoGrideview();

		// 设置草图笔记的adapter
		setCaotuGrideview();

		// 设置关注游戏的adapter
		setSubscribeGridview();

		// 显示草图
		showCaotuOrTucao(true);
	}

	// 设置标题栏的topmargin
	private void setHeaderMarginTop() {
		headerView.setPadding(0, getStatusbarHeight(), 0, 0);
	}

	// 获得状态栏的高度
	private int getStatusbarHeight() {
		return CommonUtils.getStatusBarHeight(this);
	}

	private void setUserCenterLayout() {
		userCenterLayout.setZoomView(zoomView);

		userCenterLayout.setTitleView(titleView);

		userCenterLayout.setZoomEnabled(true);

		// The header's height comes from the header_height dimension.
		userCenterLayout.setHeaderView(headerView, getResources().getDimensionPixelSize(R.dimen.header_height));

		userCenterLayout.setAbsListViewAuto(false);

		// The first list tracked is the sketch grid, which matches the default caotuShow and the
		// showCaotuOrTucao(true) call at the end of setView.
		userCenterLayout.setAbsListView(caotuGrideview);

		// Titles from friend_pager_titles pair with views by index.
		userCenterLayout.setPagers(views, Arrays.asList(getResources().getStringArray(R.array.friend_pager_titles)));

		userCenterLayout.setOnPagerChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Points the layout at the list of the selected page. The details page has no
				// list, so null is passed; the notes page uses whichever grid caotuShow selects.
				if (position == POS_NEWVIEW) {
					if (caotuShow) {
						setAbsListView(caotuGrideview);
					} else {
						setAbsListView(tucaoGrideview);
					}
				} else if (position == POS_COLLECTIONVIEW) {
					setAbsListView(null);
				} else if (position == POS_SUBSCRIBEVIEW) {
					setAbsListView(subscribeGridview);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void setAbsListView(AbsListView abs) {
		userCenterLayout.setAbsListView(abs);
	}

	// 设置动态笔记数量
	private void setNoteNum(int num) {
		// The note_num format is also used for the subscription count in setSubscribeNum.
		String numString = getResources().getString(R.string.note_num, num);
		noteNum.setText(numString);
	}

	/**
	 * 设置关注数
	 * 
	 * @param followCount
	 */
	private void setFollowCount(int followCount) {
		// Concatenating with "" passes text to setText; passing the int itself would select the
		// overload that treats it as a string resource id.
		friendFollowCount.setText("" + followCount);
	}

	/**
	 * 设置粉丝数
	 * 
	 * @param fansCount
	 */
	private void setFansCount(int fansCount) {
		friendFunsCount.setText("" + fansCount);
	}

	private void setFriendInfo(UserBean bean) {

		// 设置用户相关的基本信息
		UserInfo info = bean.getUser();
		if (info != null) {
			// Sex code 1 shows male and 2 shows female; any other value leaves the text as it was.
			if (info.getSex() == 1) {
				textViewSex.setText("男");
			} else if (info.getSex() == 2) {
				textViewSex.setText("女");
			}
			textViewShengri.setText(getShengri(info.getBirthday()));
			textViewXingzuo.setText(getConstellation(info.getConstellation()));
			textViewDiqu.setText(info.getCity());
		}

		// 用户昵称、签名、头像等信息
		UserExtInfo extInfo = bean.getUserExt();
		if (extInfo != null) {
			// 在这里放昵称
			friendName.setText("" + CommonUtils.decode(extInfo.getNickName()));
			String sign = CommonUtils.decode(extInfo.getMood());
			// An empty sign leaves friendSign showing whatever it already had.
			if (!TextUtils.isEmpty(sign))
				friendSign.setText(sign);

			// 接下来获取图像的加载链接
			String iconUrl = extInfo.getBucket();
			String icon = extInfo.getHeadPhoto();
			// Builds a circular avatar URL scaled to 150 from the bucket and head photo name.
			String url = CommonUtils.getScaleCircleAvatarUrl(iconUrl, icon, 150);
			// Draws only the border when CommonUtils.isHttpUrl rejects the head photo value.
			friendIcon.setOnlyDrawBorder((!CommonUtils.isHttpUrl(icon)));
			loadImage(friendIcon, url);

		}
	}

	/**
	 * 星座
	 * 
	 * @param constellation
	 * @return
	 */
	private String getConstellation(int constellation) {
		// Constellation codes are 1-based: 0 shows "-", and 3 reads element 2 of the constellation
		// array.
		if (constellation == 0)
			return "-";
		else
			return getResources().getStringArray(R.array.constellation)[constellation - 1];
	}

	/**
	 * 设置是否已经关注
	 * 
	 * @param bean
	 */
	private void setAttention(UserBean bean) {
		// 用户与当前用户间的状态信息
		UserExtInfo info = bean.getUserExt();
		// Without extended info the follow state is not set, and the button keeps its earlier
		// enabled state.
		if (info != null)
			setAttention(info.getIsFollow() == UserExtInfo.FOLLOWED);
	}

	// 设置是否关注
	private void setAttention(boolean isFollow) {

		this.isFollowed = isFollow;

		// 关注按钮可用
		attentionView.setEnabled(true);
		if (isFollow) {
			attentionImg.setImageResource(R.drawable.yiguanzhu_icon);
			attentionText.setText(R.string.game_yiguanzhu);
		} else {
			attentionImg.setImageResource(R.drawable.guanzhu_icon);
			attentionText.setText(R.string.user_center_guanzhu);
		}
	}

	// 获取生日
	private String getShengri(String shengri) {
		String formatted = "";
		// Expects an 8-character date: "19900512" becomes "1990年05月12日". An empty string or any
		// other length gives an empty result.
		if (!TextUtils.isEmpty(shengri) && shengri.length() == 8) {
			StringBuilder builder = new StringBuilder();
			builder.append(shengri.substring(0, 4)).append("年").append(shengri.substring(4, 6)).append("月").append(shengri.substring(6, 8)).append("日");
			formatted = builder.toString();
		}
		return formatted;
	}

	// 设置关注游戏的adapter
	private void setSubscribeGridview() {
		gameAdapter = new SubscribeAdapter(this);
		subscribeGridview.setAdapter(gameAdapter);
		subscribeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen for the tapped game's id.
				Game game = (Game) gameAdapter.getItem(position);
				GameDetialActivity.toGameDetial(FriendinfoActivity.this, game.getGameId());
			}
		});
	}

	// 设置订阅数量
	private void setSubscribeNum(int num) {
		String numString = getResources().getString(R.string.note_num, num);
		subscribeNum.setText(numString);
	}

	// 设置草图笔记adapter
	private void setCaotuGrideview() {
		caotuAdapter = new NoteAdapter(this);
		caotuGrideview.setAdapter(caotuAdapter);

		caotuGrideview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible cell is the last item. For example, first 10 plus
				// visible 10 equals total 20, so loadMoreNote checks the total unless a sketch
				// request is already running. An empty grid also matches, since 0 + 0 == 0.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !isCaotuRefresh) {
					loadMoreNote(TYPE_CAOTU);
				}
			}
		});

		caotuGrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoteData noteData = (NoteData) caotuAdapter.getItem(position);

				showNoteDetail(noteData);
			}
		});
	}

	private void showNoteDetail(NoteData noteData) {
		NoteDetailActivity.startNoteDetailActivity(this, noteData, 0, 0, "action_btn");
	}

	// 设置吐槽笔记adapter
	private void setTucaoGrideview() {
		tucaoAdapter = new NoteAdapter(this);
		tucaoGrideview.setAdapter(tucaoAdapter);

		tucaoGrideview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount && !isTucaoRefresh) {
					loadMoreNote(TYPE_TUCAO);
				}
			}
		});

		tucaoGrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoteData noteData = (NoteData) tucaoAdapter.getItem(position);

				showNoteDetail(noteData);
			}
		});
	}

	// 获取传过来的数据
	private void getIntentData() {

		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras leave userId at 0, canEnable false and userName null.
			userId = intent.getLongExtra(USERID, 0);
			canEnable = intent.getBooleanExtra(EXTRA_ENABLE, false);
			userName = intent.getStringExtra(USERNAME);
		}
	}

	// 关注数
	@OnClick(R.id.attention_follow_tab)
	private void onFollowsClick(View v) {
		showFollowsOrFans(FollowedFragment.TYPE_USERCENTER_FOLLOWS);
	}

	// 粉丝数
	@OnClick(R.id.attention_fans_tab)
	private void onFunsClick(View v) {
		showFollowsOrFans(FollowedFragment.TYPE_USERCENTER_FUNS);
	}

	private void showFollowsOrFans(int type) {
		// TYPE_USERCENTER_FOLLOWS opens follows and TYPE_USERCENTER_FUNS opens fans. The list is
		// only reachable when the caller passed canEnable as true.
		if (canEnable)
			FollowsActivity.toFollowsActivity(this, type, userId);
	}

	// 关注按钮点击
	@OnClick(R.id.attention_parent)
	private void onAttentionClick(View v) {
		// Requests the opposite of the state currently shown.
		addAttention(!isFollowed);
	}

	// 私信
	@OnClick(R.id.message_mall)
	private void onPrivateMsgClick(View v) {
		// Until a profile response sets userExtinfo, the click is ignored.
		if (userExtinfo != null)
			SendMessageActivity.toSendPmActivity(this, userExtinfo);
	}

	// 点击草图
	@OnClick(R.id.user_center_note_caotu)
	private void onCaoTuClick(View v) {
		showCaotuOrTucao(true);
	}

	// 点击吐槽
	@OnClick(R.id.user_center_note_tucao)
	private void onTuCaoClick(View v) {
		showCaotuOrTucao(false);
	}

	// 显示草图或吐槽
	private void showCaotuOrTucao(boolean isCaotu) {
		// Selects the tab, shows that type's total, swaps the visible grid, points the layout at
		// it, and shows the offline view when that grid's adapter is empty, so a type with no
		// loaded notes shows the offline view.
		if (isCaotu) {
			caotuShow = true;
			caotuView.setSelected(true);
			tucaoView.setSelected(false);
			setNoteNum(caotuCount);
			caotuGrideview.setVisibility(View.VISIBLE);
			tucaoGrideview.setVisibility(View.GONE);
			setAbsListView(caotuGrideview);
			showNewOfflineView(caotuAdapter.isEmpty());
		} else {
			caotuShow = false;
			caotuView.setSelected(false);
			tucaoView.setSelected(true);
			setNoteNum(tucaoCount);
			caotuGrideview.setVisibility(View.GONE);
			tucaoGrideview.setVisibility(View.VISIBLE);
			setAbsListView(tucaoGrideview);
			showNewOfflineView(tucaoAdapter.isEmpty());
		}
	}

	/**
	 * 查看别人的个人资料
	 * 
	 * @param context
	 * @param userId
	 * @param canEnable
	 */
	public static void showFriendInfo(Context context, long userId, boolean canEnable) {
		Intent intent = new Intent(context, FriendinfoActivity.class);
		intent.putExtra(USERID, userId);
		// FLAG_ACTIVITY_NEW_TASK allows this call from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_ENABLE, canEnable);
		context.startActivity(intent);
	}

	/**
	 * 查看别人的个人资料
	 * 
	 * @param context
	 * @param userName
	 * @param canEnable
	 */
	public static void showFriendInfo(Context context, String userName, boolean canEnable) {
		Intent intent = new Intent(context, FriendinfoActivity.class);
		// Only the name is passed; userId stays 0 until getUserInfoByName's response supplies it.
		intent.putExtra(USERNAME, userName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_ENABLE, canEnable);
		context.startActivity(intent);
	}

	/**
	 * 用户关注
	 * 
	 * @param isAdd
	 */
	private void addAttention(final boolean isAdd) {
		// A userId of 0 means the user is not known yet, for example while a name lookup is
		// pending or after it failed; the click does nothing then.
		if (userId != 0) {
			// 判断是否有网络
			if (!CommonUtils.isNetworkCanUse(this)) {// 没有网络的情况
				SVProgressHUD.showInfoWithStatus(this, R.string.network_instability);
			} else {

				String url = CommonUrl.getAddOrCancleFollowUrl(userId, isAdd);
				// Disabled while the request runs so it cannot be toggled twice; setSuccess
				// enables it again in both outcomes.
				attentionView.setEnabled(false);
				ClientUtils.post(this, url, new ClientUtils.RequestCallback<CommonBean>() {

					@Override
					public void onSuccess(CommonBean result) {
						setSuccess(true, isAdd);
					}

					@Override
					public void onFailed(int code, String err) {
						// CODE_FOLLOW_USER_REPEAT、CODE_UNFOLLOW_REPEAT 也按成功处理
						boolean isSuccess = code == HttpCode.CODE_FOLLOW_USER_REPEAT || code == HttpCode.CODE_UNFOLLOW_REPEAT;
						setSuccess(isSuccess, isAdd);
					}
				}, CommonBean.class);
			}
		}
	}

	private void setSuccess(boolean isSuccess, boolean isAdd) {
		// On success, reports code 1 for follow or 2 for unfollow to AttentionHelper, changes the
		// cached follow count by +1 or -1, and updates the button through setAttention. On
		// failure, isFollowed and the button icon stay unchanged.
		if (isSuccess) {
			String des;
			if (isAdd) {
				des = getString(R.string.user_already_attention);
				AttentionHelper.getHelper().onAttentionStateChange(1, userExtinfo);
				CoreCache.getInstance(this).updateFollowCount(1);
			} else {
				des = getString(R.string.user_cancel_attention);
				AttentionHelper.getHelper().onAttentionStateChange(2, userExtinfo);
				CoreCache.getInstance(this).updateFollowCount(-1);
			}
			SVProgressHUD.showSuccessWithStatus(this, des);
			setAttention(isAdd);
		} else {
			String des;
			if (isAdd)
				des = getString(R.string.user_attention_failed);
			else
				des = getString(R.string.user_cancel_attention_failed);
			SVProgressHUD.showErrorWithStatus(this, des);
		}
		attentionView.setEnabled(true);
	}

	/**
	 * 通过用户名获取用户资料
	 */
	private void getUserInfoByName() {
		String url = CommonUrl.getUserInfoUrl(userName);

		ClientUtils.get(this, url, new ClientUtils.RequestCallback<UserBean>() {

			@Override
			public void onSuccess(UserBean result) {
				userExtinfo = result.getUserExt();

				// 设置相关信息
				setFriendInfo(result);
				// 设置关注状态和数量
				setAttention(result);
				setFollowCount(result.getUserExt().getFollowCount());
				setFansCount(result.getUserExt().getFunsCount());

				// 保存身份信息
				userId = userExtinfo.getUserId();

				getCount();
				getCaotuData();
				getTuCaoData();
				getSubscribeData();
			}

			@Override
			public void onFailed(int code, String err) {
				SVProgressHUD.showErrorWithStatus(FriendinfoActivity.this, R.string.user_info_failed);
			}
		}, UserBean.class);
	}

	/**
	 * 详细资料、订阅的游戏、笔记全在这里获取
	 */
	private void getData() {

		// At least a positive id or a non-empty name is needed to know whose profile to load.
		if (userId <= 0 && TextUtils.isEmpty(userName)) {
			SVProgressHUD.showErrorWithStatus(this, R.string.user_info_error);
			return;
		}

		// 没有网络的情况
		if (!CommonUtils.isNetworkCanUse(this)) {
			SVProgressHUD.showErrorWithStatus(this, R.string.network_instability);
			// Only the game page switches to its offline view here. The note page already shows
			// its offline view, because setView's showCaotuOrTucao(true) found the sketch adapter
			// empty.
			showGameOfflineView(true);
			return;
		}

		// With no name, all five requests for the id path are sent together.
		if (TextUtils.isEmpty(userName)) {
			// 笔记数量
			getCount();

			// 获取资料
			getInfoData();
			getCaotuData();
			getTuCaoData();
			getSubscribeData();
		} else {
			getUserInfoByName();
		}
	}

	/**
	 * 获取草图和吐槽的总数量
	 */
	private void getCount() {
		if (!isCountLoading) {

			isCountLoading = true;
			String url = CommonUrl.getAllCountUrl(userId);
			ClientUtils.get(this, url, new ClientUtils.RequestCallback<CountBean>() {

				@Override
				public void onSuccess(CountBean result) {
					// The tucao total comes from the commented-note count and the sketch total
					// from the note count.
					tucaoCount = result.getCommentedNoteCount();
					// 设置笔记数量
					caotuCount = result.getNoteCount();
					// Shows the sketch total, whichever tab is selected at the time.
					setNoteNum(caotuCount);
					isCountLoading = false;
				}

				@Override
				public void onFailed(int code, String err) {
					// A failed count request switches the note page to its offline view.
					showNewOfflineView(true);
					isCountLoading = false;
				}
			}, CountBean.class);
		}
	}

	/**
	 * 获取草图数据
	 */
	private void getCaotuData() {
		// Requests only when the network is usable and no sketch request is running; the flag is
		// set before sending so a scroll event cannot start a duplicate.
		if (CommonUtils.isNetworkCanUse(this) && !isCaotuRefresh) {
			isCaotuRefresh = true;
			getNoteFromServer(TYPE_CAOTU);
		}
	}

	/**
	 * 获取吐槽数据
	 */
	private void getTuCaoData() {
		if (CommonUtils.isNetworkCanUse(this) && !isTucaoRefresh) {
			isTucaoRefresh = true;
			getNoteFromServer(TYPE_TUCAO);
		}
	}

	/**
	 * 获取资料
	 */
	private void getInfoData() {
		String url = CommonUrl.getUserInfoUrl(userId);
		ClientUtils.get(this, url, new ClientUtils.RequestCallback<UserBean>() {

			@Override
			public void onSuccess(UserBean result) {
				userExtinfo = result.getUserExt();
				// 设置相关信息
				setFriendInfo(result);
				// 设置关注状态和数量
				setAttention(result);
				setFollowCount(result.getUserExt().getFollowCount());
				setFansCount(result.getUserExt().getFunsCount());
			}

			@Override
			public void onFailed(int code, String err) {
				SVProgressHUD.showErrorWithStatus(FriendinfoActivity.this, R.string.user_info_failed);
			}
		}, UserBean.class);
	}

	/**
	 * 关注的游戏
	 */
	private void getSubscribeData() {
		// 网络判断
		if (!CommonUtils.isNetworkCanUse(this)) {
			showGameOfflineView(true);
			return;
		}

		// GameManager fetches the games this user follows and reports back through GameCallBack2.
		GameManager manager = new GameManager(this);
		manager.getFollwGames(userId, new GameManager.GameCallBack2() {
			@Override
			public void onGameCallBack(List<Game> list) {
				if (list != null)
					changeGameData(list);
				// A null or empty list shows the offline view; otherwise the games page is shown.
				showGameOfflineView(list == null || list.isEmpty());
			}

			@Override
			public void onFailed() {

				showGameOfflineView(true);
			}
		});
	}

	// 设置游戏数据
	private void changeGameData(List<Game> list) {
		if (list != null && list.size() > 0) {
			// Appends to the adapter; the subscription count shows the size of this batch.
			gameAdapter.addData(list);
			setSubscribeNum(list.size());
		}
	}

	private void getNoteFromServer(final int type) {
		String url = getUrl(type);
		ClientUtils.get(this, url, new ClientUtils.RequestCallback<NoteInfoListBean>() {

			@Override
			public void onSuccess(final NoteInfoListBean result) {
				// The thread only posts work back with runOnUiThread, so BeanUtils.getNoteData and
				// setDataChange both run on the main thread.
				new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final List<NoteData> datas = BeanUtils.getNoteData(result);
								setDataChange(type, datas);
							}
						});
					}
				}.start();
			}

			@Override
			public void onFailed(int code, String err) {
				// The offline view is shown only when a sketch request fails and the sketch
				// adapter is empty. A tucao failure passes false, which hides the offline view and
				// shows newView.
				showNewOfflineView((type == TYPE_CAOTU && caotuAdapter.isEmpty()));
				if (type == TYPE_CAOTU) {
					isCaotuRefresh = false;
				} else {
					isTucaoRefresh = false;
				}
			}
		}, NoteInfoListBean.class);
	}

	/**
	 * 获取url
	 * 
	 * @param type
	 * @return
	 */
	private String getUrl(int type) {
		String url = null;
		if (type == TYPE_CAOTU) {
			// The two endpoints take their parameters in different orders: the sketch URL takes
			// the user id first, and the tucao URL takes it last.
			url = CommonUrl.getUserNotesUrl(userId, caotuPageNum, pageSize);
		} else {
			url = CommonUrl.getUserCommentNotesUrl(tucaoPageNum, pageSize, userId);
		}
		return url;
	}

	/**
	 * 刷新界面
	 * 
	 * @param type
	 * @param datas
	 */
	private void setDataChange(int type, List<NoteData> datas) {
		// A page of 20 sketch notes on page 1 moves caotuPageNum to 2 and adds 20 items. An empty
		// page changes nothing: the in-flight flag stays set, so getCaotuData and getTuCaoData
		// send no further request for that type.
		if (!datas.isEmpty()) {
			if (type == TYPE_CAOTU) {
				caotuPageNum++;
				caotuAdapter.addData(datas);
				isCaotuRefresh = false;
				showNewOfflineView(caotuAdapter.isEmpty());
			} else {
				tucaoPageNum++;
				tucaoAdapter.addData(datas);
				isTucaoRefresh = false;
				// A tucao page changes the offline view only while the tucao grid is visible.
				if (!caotuShow) {
					showNewOfflineView(tucaoAdapter.isEmpty());
				}
			}
		}
	}

	/**
	 * 到底更新
	 * 
	 * @param type
	 */
	private void loadMoreNote(int type) {
		if (type == TYPE_CAOTU) {
			// With caotuCount 45 and 40 items loaded, the third page is requested. After it brings
			// 5 more, 45 is not below 45, so loading stops.
			if (caotuAdapter.getCount() < caotuCount) {
				getCaotuData();
			}
		} else {
			if (tucaoAdapter.getCount() < tucaoCount) {
				getTuCaoData();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Adapter for the note thumbnail grids; BaseAdapterInject builds the cells from
	 * getConvertViewId and the holders from getNewHolder.
	 */
	class NoteAdapter extends BaseAdapterInject<NoteData> {

		public NoteAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.user_center_note_item;
		}

		@Override
		public BaseHolderInject<NoteData> getNewHolder(int type) {
			return new NoteHolder();
		}

		class NoteHolder extends BaseHolderInject<NoteData> {

			@ViewInject(R.id.user_center_grid_image)
			ImageView imageView;

			@Override
			public void loadData(NoteData data, int position) {

				String path = data.getNoteInfo().getAttachmentUrl();
				String bucket = data.getNoteInfo().getBucket();
				// The placeholder is set first, so a recycled cell does not keep the previous
				// image when the note is not a picture or while the image loads.
				imageView.setImageResource(R.drawable.note_default_icon_small);
				if (CommonUtils.noteIsPic(path)) {
					// Scales the picture to picSize from the note's bucket and attachment path.
					path = CommonUtils.getScaleNotePicUrl(bucket, path, picSize, 5);
					loadImage(imageView, path);
				}
			}
		}

	}

	private void loadImage(ImageView imageView, String path) {
		// An empty path skips the fetch and leaves the image view as it is.
		if (!TextUtils.isEmpty(path))
			ImageGetter.fetchBitmap(this, imageView, path);
	}

	/**
	 * Adapter for the followed games grid, built the same way as NoteAdapter.
	 */
	class SubscribeAdapter extends BaseAdapterInject<Game> {

		public SubscribeAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.user_center_game_item;
		}

		@Override
		public BaseHolderInject<Game> getNewHolder(int type) {
			return new SubscribeHolder();
		}

		class SubscribeHolder extends BaseHolderInject<Game> {

			@ViewInject(R.id.user_center_game_name)
			TextView gameName;

			@ViewInject(R.id.user_center_game_image)
			CustomShapeImageView imageView;

			@Override
			public void loadData(Game data, int position) {

				gameName.setText("" + data.getName());

				// Builds the icon link from the game's icon bucket and URL through OSSUtils; the
				// placeholder stays when the link is empty.
				String icon = OSSUtils.getOssLink(data.getIcoBucket(), data.getIcoUrl());
				imageView.setImageResource(R.drawable.note_default_icon_small);
				if (!TextUtils.isEmpty(icon)) {
					loadImage(imageView, icon);
				}
			}
		}

	}
}
