/*
 * Shows a ranking screen that lists either top notes in a staggered grid or top users in a list.
 * The list is picked by a period (day, week or month ranking type) and a condition, each chosen
 * from its own drop-down popup. Each choice updates currentCondition or curentBangdanType, marks
 * the chosen popup item, fetches a new page of LIMIT rows through ClientUtils and swaps which of
 * the two views is visible. Conditions below CONDITION_MASK rank notes and the rest rank users;
 * that one comparison decides the URL, the adapter fed and the view shown. User rows carry a
 * follow button that posts a follow or cancel and reports the change to AttentionHelper.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirenix.common.overscroll.OverScrollSatggerGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.rank.RankNoteBean;
import com.valrono.prirenix.bean.rank.RankNoteInfo;
import com.valrono.prirenix.bean.rank.RankUserBean;
import com.valrono.prirenix.bean.rank.RankUserInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.utlis.AttentionHelper;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.RankUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.HttpCode;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.SelectableLayout;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

public class RankListFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Ranking period codes passed as-is to the rank URLs; curentBangdanType holds one of these
	 * three.
	 */
	public static final int TYPE_RIBANG = 1;
	public static final int TYPE_ZHOUBANG = 2;
	public static final int TYPE_YUEBANG = 3;
	/**
	 * Conditions 1 to 4 rank notes and 6 and 7 rank users, with CONDITION_MASK (5) splitting the
	 * two groups. For user requests the code is reduced modulo 5, so CONDITION_USER_FA (6) is sent
	 * as 1 and CONDITION_USER_PING (7) as 2.
	 */
	public static final int CONDITION_NOTE_ZAN = 1;
	public static final int CONDITION_NOTE_CAI = 2;
	public static final int CONDITION_NOTE_PING = 3;
	public static final int CONDITION_NOTE_CANG = 4;
	public static final int CONDITION_USER_PING = 7;
	public static final int CONDITION_USER_FA = 6;
	public static final int CONDITION_MASK = 5;
	/**
	 * Cleared after the first fetch in onShow, so later calls to onShow do not reload; selection
	 * changes fetch on their own.
	 */
	private boolean shouldGetData = true;
	@ViewInject(R.id.rank_list_condition_anchor)
	private TextView rankListCondition;
	/**
	 * The condition popup and its six items are built in initConditionWindow on the first
	 * showConditionWindow, so these stay null until then.
	 */
	private PopupWindow conditionWindow;
	private SelectableLayout noteZanView;
	private SelectableLayout noteCaiView;
	private SelectableLayout noteCangView;
	private SelectableLayout notePingView;
	private SelectableLayout userPingView;
	private SelectableLayout userFaView;
	@ViewInject(R.id.rank_note_view)
	private OverScrollSatggerGridView rankNoteView;
	@ViewInject(R.id.rank_user_view)
	private ListView rankUserVew;
	/**
	 * The period popup and its three items are created on first use by showTypeWindow.
	 */
	private PopupWindow typeWindow;
	@ViewInject(R.id.more_type_anchor)
	private View moreTypeAnchor;
	private SelectableLayout riBangView;
	private SelectableLayout zhouBangView;
	private SelectableLayout yueBangView;
	/**
	 * Track whether each popup is showing: set true right after showAsDropDown and cleared by the
	 * popup's dismiss listener, so any way of closing it (item pick, key press, outside touch)
	 * resets them.
	 */
	private boolean isTypeWindowShow;
	private boolean isConditionWindowShow;
	private RankUserAdapter userAdapter;
	private RankNoteAdapter noteAdapter;
	/**
	 * The defaults are the monthly ranking and the note-likes condition; onCreateView shows the
	 * note grid to match.
	 */
	private int curentBangdanType = TYPE_YUEBANG;
	private int currentCondition = CONDITION_NOTE_ZAN;
	/**
	 * Row count requested for both note and user rankings.
	 */
	private final int LIMIT = 15;
	private boolean isAttached;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with no parent, then ViewUtils.inject fills the @ViewInject fields and binds
		// the @OnClick methods, which setupView needs before it sets the adapters. No data is
		// fetched here; the first load waits for onShow.
		View view = inflater.inflate(R.layout.ranklist_fragment_layout, null);
		ViewUtils.inject(this, view);
		setupView();
		setNoteViewShow();
		return view;
	}
	
	private void setupView(){
		noteAdapter = new RankNoteAdapter(getActivity());
		rankNoteView.setAdapter(noteAdapter);
		userAdapter = new RankUserAdapter(getActivity());
		rankUserVew.setAdapter(userAdapter);
		rankUserVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click on a user row opens that user's profile; clicks on notes are handled
				// inside RankNoteHolder instead.
				RankUserInfo info = (RankUserInfo) userAdapter.getItem(position);
				CommonUtils.showUserInfo(getActivity(), info.getUserId());
			}});
	}
	
	/**
	 * Acts as a toggle: a click while the popup is showing closes it, otherwise it opens.
	 */
	@OnClick(R.id.rank_list_more_btn)
	private void onMoreBtnClick(View view){
		if(isTypeWindowShow){
			dismissTypeWindow();
		} else {
			showTypeWindow();
		}
	}
	
	/**
	 * Same toggle as onMoreBtnClick, for the condition popup.
	 */
	@OnClick(R.id.rank_list_condition_btn)
	private void onConditionClick(View view){
		if(isConditionWindowShow){
			dismissConditionWindow();
		} else {
			showConditionWindow();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ri_bang_btn){
			setBangDanSelected(TYPE_RIBANG);
		} else if(id == R.id.zhou_bang_btn){
			setBangDanSelected(TYPE_ZHOUBANG);
		} else if(id == R.id.yue_bang_btn){
			setBangDanSelected(TYPE_YUEBANG);
		} else if(id == R.id.bangdan_note_zan){
			setConditionSelected(CONDITION_NOTE_ZAN);
		} else if(id == R.id.bangdan_note_cai){
			setConditionSelected(CONDITION_NOTE_CAI);
		} else if(id == R.id.bangdan_note_cang){
			setConditionSelected(CONDITION_NOTE_CANG);
		} else if(id == R.id.bangdan_note_ping){
			setConditionSelected(CONDITION_NOTE_PING);
		} else if(id == R.id.bangdan_user_ping){
			setConditionSelected(CONDITION_USER_PING);
		} else if(id == R.id.bangdan_user_fa){
			setConditionSelected(CONDITION_USER_FA);
		}
	}

	/**
	 * Fetches once with the current period and condition, then relies on later selections to
	 * refetch.
	 */
	public void onShow() {
		if(shouldGetData){
			getRankData();
			shouldGetData = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}
	
	/**
	 * Picking the period already selected does nothing, so no duplicate request is sent. Otherwise
	 * the item highlight is updated while the popup is still open, data is requested, and then the
	 * popup closes. This is reached only from popup item clicks, so the item views already exist.
	 */
	private void setBangDanSelected(int type){
		if(curentBangdanType != type){
			curentBangdanType = type;
			setTypeSelectedPos();
			getRankData();
			dismissTypeWindow();
			setNoteViewShow();
		}
	}
	
	/**
	 * Follows the same flow as setBangDanSelected, plus the anchor text is refreshed. Switching
	 * group also swaps views: choosing CONDITION_USER_FA (6) hides the grid and shows the user
	 * list.
	 */
	private void setConditionSelected(int condition){
		if(currentCondition != condition){
			currentCondition = condition;
			setConditionSelectedPos();
			getRankData();
			dismissConditionWindow();
			setNoteViewShow();
			setTitle();
		}
	}
	
	private void setTitle(){
		String title = getTitle();
		rankListCondition.setText(title);
	}
	
	/**
	 * Maps the condition to its label string; an unknown code falls back to the note-likes label.
	 */
	private String getTitle(){
		return currentCondition == CONDITION_NOTE_ZAN ? getString(R.string.bangdan_note_zan)
				: currentCondition == CONDITION_NOTE_CAI ? getString(R.string.bangdan_note_cai)
						: currentCondition == CONDITION_NOTE_CANG ? getString(R.string.bangdan_note_cang)
								: currentCondition == CONDITION_NOTE_PING ? getString(R.string.bangdan_note_ping)
										: currentCondition == CONDITION_USER_FA ? getString(R.string.bangdan_user_fa)
												: currentCondition == CONDITION_USER_PING ? getString(R.string.bangdan_user_ping)
														: getString(R.string.bangdan_note_zan);
	}
	
	/**
	 * True for codes 1 to 4, so the note grid shows; 6 and 7 show the user list.
	 */
	private void setNoteViewShow(){
		setNoteViewShow(currentCondition < CONDITION_MASK);
	}
	
	private void setNoteViewShow(boolean show){
		if(show){
			rankNoteView.setVisibility(View.VISIBLE);
			rankUserVew.setVisibility(View.GONE);
		} else {
			rankNoteView.setVisibility(View.GONE);
			rankUserVew.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Without a usable network only a notice is shown and the current rows stay. The endpoint is
	 * chosen with the same test as setNoteViewShow.
	 */
	private void getRankData(){
		if(!CommonUtils.isNetworkCanUse(getActivity())){
			SVProgressHUD.showInfoWithStatus(getActivity(), R.string.network_instability);
		} else {
			if(currentCondition < CONDITION_MASK){
				getRankNoteData();
			} else {
				getRankUserData();
			}
		}
	}
	
	private void getRankNoteData(){
		// The note request passes the BlackCancel mask type; the user request below passes none.
		SVProgressHUD.showWithStatus(getActivity(), R.string.data_loading, SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		String url = CommonUrl.getRankNoteUrl(currentCondition, curentBangdanType, LIMIT);
		ClientUtils.get(getActivity(), url, new ClientUtils.RequestCallback<RankNoteBean>() {

			@Override
			public void onSuccess(RankNoteBean rankNoteBean) {
				// On success the HUD is dismissed and the adapter gets the new list; on failure an
				// error status replaces it. Nothing happens once detached.
				if(isAttached){
					SVProgressHUD.dismiss(getActivity());
					setRankNoteData(rankNoteBean);
				}
			}

			@Override
			public void onFailed(int code, String msg) {
				if(isAttached){
					SVProgressHUD.showErrorWithStatus(getActivity(), getString(R.string.data_failed));
				}
			}}, RankNoteBean.class);
	}
	
	private void setRankNoteData(RankNoteBean rankNoteBean){
		noteAdapter.setData(rankNoteBean.getList());
	}
	
	private void getRankUserData(){
		SVProgressHUD.showWithStatus(getActivity(), R.string.data_loading);
		// For example, CONDITION_USER_PING (7) with the weekly period requests condition 7 % 5 =
		// 2, type 2 and limit 15.
		String url = CommonUrl.getRankUserUrl(currentCondition % CONDITION_MASK, curentBangdanType, LIMIT);
		ClientUtils.get(getActivity(), url, new ClientUtils.RequestCallback<RankUserBean>() {

			@Override
			public void onSuccess(RankUserBean rankUserBean) {
				if(isAttached){
					SVProgressHUD.dismiss(getActivity());
					setRankUserData(rankUserBean);
				}
			}

			@Override
			public void onFailed(int code, String msg) {
				if(isAttached){
					SVProgressHUD.showErrorWithStatus(getActivity(), getString(R.string.data_failed));
				}
			}}, RankUserBean.class);
	}
	
	private void setRankUserData(RankUserBean rankUserBean){
		userAdapter.setData(rankUserBean.getList());
	}

	private void initTypeWindow(){
		// Builds the period popup once. It registers this fragment as each item's click listener,
		// sizes the window to its content and makes it focusable so its content view gets key
		// events.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_type_window_view, null);
		riBangView = (SelectableLayout) view.findViewById(R.id.ri_bang_btn);
		riBangView.setOnClickListener(this);
		zhouBangView = (SelectableLayout) view.findViewById(R.id.zhou_bang_btn);
		zhouBangView.setOnClickListener(this);
		yueBangView = (SelectableLayout) view.findViewById(R.id.yue_bang_btn);
		yueBangView.setOnClickListener(this);
		typeWindow = new PopupWindow(view);
		typeWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		typeWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		typeWindow.setTouchable(true);
		typeWindow.setOutsideTouchable(true);
		typeWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// BACK or MENU presses that are not cancelled close the open popup and are consumed;
		// returning false lets other keys through.
		view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled() && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)){
					if(isTypeWindowShow){
						dismissTypeWindow();
						return true;
					}
				}
				return false;
			}
		});
		// A touch reaching the content view itself, rather than a clickable item, closes the
		// popup.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isTypeWindowShow){
					dismissTypeWindow();
					return true;
				}
				return false;
			}
		});
		// A background drawable is set so that PopupWindow lets outside touches dismiss the
		// window.
		typeWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				isTypeWindowShow = false;
			}});
	}
	
	private void showTypeWindow(){
		if(typeWindow == null){
			initTypeWindow();
		}
		// Highlights the current period before showing; the window drops 10 pixels below
		// moreTypeAnchor.
		setTypeSelectedPos();
		typeWindow.showAsDropDown(moreTypeAnchor, 0, 10);
		isTypeWindowShow = true;
	}
	
	private void dismissTypeWindow(){
		if(typeWindow != null){
			typeWindow.dismiss();
		}
	}
	
	private void setTypeSelectedPos(){
		if(curentBangdanType == TYPE_RIBANG){
			setTypeItemSelected(true, false, false);
		} else if(curentBangdanType == TYPE_ZHOUBANG){
			setTypeItemSelected(false, true, false);
		} else if(curentBangdanType == TYPE_YUEBANG){
			setTypeItemSelected(false, false, true);
		}
	}
	
	private void setTypeItemSelected(boolean...booleans ){
		// Expects three flags in the order day, week, month; fewer throw
		// ArrayIndexOutOfBoundsException.
		riBangView.setSelected(booleans[0]);
		zhouBangView.setSelected(booleans[1]);
		yueBangView.setSelected(booleans[2]);
	}
	
	private void initConditionWindow(){
		// Same setup as initTypeWindow for the six condition items, with its own key, touch and
		// dismiss handlers tied to isConditionWindowShow.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_condition_window_view, null);
		noteZanView = (SelectableLayout) view.findViewById(R.id.bangdan_note_zan);
		noteZanView.setOnClickListener(this);
		noteCaiView = (SelectableLayout) view.findViewById(R.id.bangdan_note_cai);
		noteCaiView.setOnClickListener(this);
		noteCangView = (SelectableLayout) view.findViewById(R.id.bangdan_note_cang);
		noteCangView.setOnClickListener(this);
		notePingView = (SelectableLayout) view.findViewById(R.id.bangdan_note_ping);
		notePingView.setOnClickListener(this);
		userPingView = (SelectableLayout) view.findViewById(R.id.bangdan_user_ping);
		userPingView.setOnClickListener(this);
		userFaView = (SelectableLayout) view.findViewById(R.id.bangdan_user_fa);
		userFaView.setOnClickListener(this);
		conditionWindow = new PopupWindow(view);
		conditionWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		conditionWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		conditionWindow.setTouchable(true);
		conditionWindow.setOutsideTouchable(true);
		conditionWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled() && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)){
					if(isConditionWindowShow){
						dismissConditionWindow();
						return true;
					}
				}
				return false;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isConditionWindowShow){
					dismissConditionWindow();
					return true;
				}
				return false;
			}
		});
		conditionWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		conditionWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				isConditionWindowShow = false;
			}});
		
	}
	
	private void showConditionWindow(){
		if(conditionWindow == null){
			initConditionWindow();
		}
		setConditionSelectedPos();
		// Shifts the popup left by half the anchor's width and 10 pixels down; an anchor 200
		// pixels wide gives an x offset of -100.
		conditionWindow.showAsDropDown(rankListCondition, -rankListCondition.getWidth() / 2 , 10);
		isConditionWindowShow = true;
	};
	
	private void dismissConditionWindow(){
		if(conditionWindow != null){
			conditionWindow.dismiss();
		}
	}
	
	private void setConditionSelectedPos(){
		// Only the matching item is selected; a code outside the six leaves the previous
		// highlights as they were.
		if(currentCondition == CONDITION_NOTE_ZAN){
			setConditionViewItemSelected(true, false, false, false, false, false);
		} else if(currentCondition == CONDITION_NOTE_CAI){
			setConditionViewItemSelected(false, true, false, false, false, false);
		} else if(currentCondition == CONDITION_NOTE_CANG){
			setConditionViewItemSelected(false, false, true, false, false, false);
		} else if(currentCondition == CONDITION_NOTE_PING){
			setConditionViewItemSelected(false, false, false, true, false, false);
		} else if(currentCondition == CONDITION_USER_FA){
			setConditionViewItemSelected(false, false, false, false, true, false);
		} else if(currentCondition == CONDITION_USER_PING){
			setConditionViewItemSelected(false, false, false, false, false, true);
		}
	}
	
	private void setConditionViewItemSelected(boolean...booleans ){
		// The flag order is zan, cai, cang, ping, fa, user ping, which differs from the constant
		// values: user fa (6) is fifth and user ping (7) is sixth.
		noteZanView.setSelected(booleans[0]);
		noteCaiView.setSelected(booleans[1]);
		noteCangView.setSelected(booleans[2]);
		notePingView.setSelected(booleans[3]);
		userFaView.setSelected(booleans[4]);
		userPingView.setSelected(booleans[5]);
	}
	
	/**
	 * Restyles a follow button in place. Followed shows red text, a visible followed icon and its
	 * background; not followed shows white text, the follow icon and the other background.
	 */
	private void setFollowed(View view, boolean followed){
		TextView textView = (TextView) view.findViewById(R.id.rank_item_btn_text);
		ImageView imageView = (ImageView) view.findViewById(R.id.rank_item_btn_img);
		if(followed){
			textView.setTextColor(getResources().getColor(R.color.theme_red));
			textView.setText(R.string.rank_list_attention);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.rank_list_yiguanzhu);
			view.setBackgroundResource(R.drawable.rank_list_yiguanzhu_bg);
		} else {
			textView.setTextColor(Color.WHITE);
			textView.setText(R.string.rank_list_unattention);
			imageView.setImageResource(R.drawable.guanzhu_icon);
			view.setBackgroundResource(R.drawable.rank_list_weiguanzhu_bg);
		}
	}
	
	/**
	 * The checks run in order: a logged-out user gets a login prompt, a null user or user id 0
	 * returns silently, and a missing network shows a notice. Otherwise the button is disabled
	 * during the request and re-enabled in both callbacks, which blocks repeated taps.
	 */
	private void addAttention(final UserExtInfo userExtInfo, final boolean addAttention, final View attentionView){
		if(!AccountManager.getInsatnce().getAccountInfo().isAvailable()){//用户未登录
			SVProgressHUD.showInfoWithStatus(getActivity(), R.string.please_login);
        } else if(userExtInfo == null || userExtInfo.getUserId() == 0){
        	return;
        } else if(!CommonUtils.isNetworkCanUse(getActivity())){
            SVProgressHUD.showInfoWithStatus(getActivity(), R.string.network_instability);
        } else {
			final String url = CommonUrl.getAddOrCancleFollowUrl(userExtInfo.getUserId(), addAttention);
    		attentionView.setEnabled(false);
    		ClientUtils.post(getActivity(), url, new ClientUtils.RequestCallback<CommonBean>() {
    			@Override
    			public void onSuccess(CommonBean bean) {
    				setSuccess(true, addAttention, attentionView, userExtInfo);
    				attentionView.setEnabled(true);
    			}
    			
    			@Override
    			public void onFailed(int code, String msg) {
    				// A repeat-follow or repeat-unfollow error code is handled as success, so the
    				// button still moves to the requested state.
    				boolean success = code == HttpCode.CODE_FOLLOW_USER_REPEAT || code == HttpCode.CODE_UNFOLLOW_REPEAT ? true : false;
    				setSuccess(success, addAttention, attentionView, userExtInfo);
    				attentionView.setEnabled(true);
    			}
    			
    		}, CommonBean.class);
        }
	}
	
	private void setSuccess(boolean success, boolean addAttention, View attentionView, UserExtInfo userExtInfo){
		// On success it updates the follow state on the passed UserExtInfo and reports it to
		// AttentionHelper, with 1 for follow and 2 for cancel. It then shows a status and restyles
		// the button. The row's tag holds this same object, so the next tap reads the new state.
		// Nothing happens once detached.
		if(isAttached){
			if(success){
				String msg;
				if(addAttention){
					userExtInfo.setIsFollow(UserExtInfo.FOLLOWED);
					msg = getString(R.string.user_already_attention);
					AttentionHelper.getHelper().onAttentionStateChange(1, userExtInfo);
				} else {
					userExtInfo.setIsFollow(UserExtInfo.NOT_FOLLOW);
					msg = getString(R.string.user_cancel_attention);
					AttentionHelper.getHelper().onAttentionStateChange(2, userExtInfo);
				}
				SVProgressHUD.showSuccessWithStatus(getActivity(), msg);
				setFollowed(attentionView, addAttention);
			} else {
				String msg;
				if(addAttention){
					msg = getString(R.string.user_attention_failed);
				} else {
					msg = getString(R.string.user_cancel_attention_failed);
				}
				SVProgressHUD.showErrorWithStatus(getActivity(), msg);
			}
		}
	}
	
	private void loadImage(ImageView imageView, String url){
		// A null or empty url skips the fetch, leaving whatever image the view already has.
		if(!TextUtils.isEmpty(url)){
			ImageGetter.fetchBitmap(getActivity(), imageView, url);
		}
	}
	
	class RankUserAdapter extends BaseAdapterInject<RankUserInfo>{

		/**
		 * Read once when setupView builds the adapter; it hides the follow button on the logged-in
		 * user's own row.
		 */
		private long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
		
		public RankUserAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.rank_user_item;
		}

		@Override
		public BaseHolderInject<RankUserInfo> getNewHolder(int position) {
			return new RankUserHolder();
		}
		
		class RankUserHolder extends BaseHolderInject<RankUserInfo>{

			@ViewInject(R.id.rank_count)
			private TextView rankCount;
			@ViewInject(R.id.rank_item_btn)
			private View rankItemBtn;
			@ViewInject(R.id.rank_item_user_icon)
			private CustomShapeImageView imageView;
			@ViewInject(R.id.rank_item_user_name)
			private TextView userName;
			@ViewInject(R.id.rank_item_note_count)
			private TextView noteCount;
			
			@Override
			public void loadData(RankUserInfo data, int position) {
				// The first three rows show a medal background with empty text. Later rows must
				// clear that background because rows are recycled: position 3 is the first row
				// after the medals, RankUtils.getRankNum(0).
				if(position < 3){
					rankCount.setText("");
					rankCount.setBackgroundResource(getUserConditionIcon(position));
				} else {
					rankCount.setBackgroundResource(R.drawable.transparent);
					rankCount.setText(RankUtils.getRankNum(position - 3));
				}
				// The default icon is set before each load, so a recycled row does not keep the
				// previous user's avatar while the new one loads. Names that are not http URLs get
				// setOnlyDrawBorder(true).
				String name = data.getHeadPhoto();
				String url = CommonUtils.getScaleCircleAvatarUrl(data.getBucket(), name, 80);
				imageView.setOnlyDrawBorder(!CommonUtils.isHttpUrl(name));
				imageView.setImageResource(R.drawable.default_icon);
				loadImage(imageView, url);
				userName.setText(CommonUtils.decode(data.getNickName()));
				noteCount.setText("" + data.getCount());
				// The own row hides the button; other rows tag it with the row data, which
				// onRankItemBtnClick reads back.
				if(loginUserId == data.getUserId()){
					rankItemBtn.setVisibility(View.GONE);
				} else {
					rankItemBtn.setVisibility(View.VISIBLE);
					rankItemBtn.setTag(data);
					setFollowed(rankItemBtn, data.getIsFollow() == UserExtInfo.FOLLOWED ? true : false);
				}
			}
			
			/**
			 * Position 0 and 1 get their own drawables and any other position gets the third;
			 * loadData calls this only for positions below 3.
			 */
			private int getUserConditionIcon(int position){
				return position == 0 ? R.drawable.bangdan_user_guanjun 
						: position == 1 ? R.drawable.bangdan_user_yajun
								: R.drawable.bangdan_user_jijun;
			}
			
			@OnClick(R.id.rank_item_btn)
			private void onRankItemBtnClick(View view){
				if(view.getTag() != null){
					RankUserInfo info = (RankUserInfo) view.getTag();
					// Only an isFollow of NOT_FOLLOW sends a follow. Any other value sends a cancel.
					boolean shouldAdd = info.getIsFollow() == UserExtInfo.NOT_FOLLOW;
					addAttention(info, shouldAdd, view);
				}
			}
		}
	}
	
	/**
	 * Feeds the staggered note grid. Each cell shows the note picture, the author, the text, the
	 * count for the current condition and a crown for the top three.
	 */
	class RankNoteAdapter extends BaseAdapterInject<RankNoteInfo>{

		public RankNoteAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.rank_note_item;
		}

		@Override
		public BaseHolderInject<RankNoteInfo> getNewHolder(int position) {
			return new RankNoteHolder();
		}
		
		class RankNoteHolder extends BaseHolderInject<RankNoteInfo>{
			
			@ViewInject(R.id.rank_note_parent)
			private View item;
			@ViewInject(R.id.rank_note_icon)
			ImageView noteView;
			@ViewInject(R.id.user_icon)
			CustomShapeImageView userIcon;
			@ViewInject(R.id.user_name)
			TextView userName;
			@ViewInject(R.id.rank_note_content)
			TextView noteContent;
			@ViewInject(R.id.condition_count)
			private TextView conditionCunt;
			@ViewInject(R.id.note_huang_guan)
			private ImageView huangGuanView;
			
			@Override
			public void loadData(RankNoteInfo data, int position) {
				// Pictures are requested at one third of the screen width, with 0 as the height
				// argument; a 1080-pixel-wide screen requests 360.
				String url = CommonUtils.getScaleNotePicUrl(data.getBucket(), data.getAttachmentUrl(), getWidth(), 0);
				loadImage(noteView, url);
				String name = data.getHeadPhoto();
				String avarUrl = CommonUtils.getScaleCircleAvatarUrl(data.getUserBucket(), name, 80);
				userIcon.setOnlyDrawBorder(!CommonUtils.isHttpUrl(name));
				loadImage(userIcon, avarUrl);
				userName.setText(CommonUtils.decode(data.getNickName()));
				noteContent.setText(CommonUtils.decode(data.getContent()));
				// The tag lets onItemClick open the detail screen for this note.
				item.setTag(data);
				conditionCunt.setBackgroundResource(getNoteConditionIcon());
				conditionCunt.setText("" + data.getCount());
				huangGuanView.setImageResource(getNoteHuangguan(position));
			}
			
			@OnClick(R.id.rank_note_parent)
			private void onItemClick(View view){
				if(view.getTag() != null){
					RankNoteInfo info = (RankNoteInfo) view.getTag();
					NoteDetailActivity.startNoteDetailActivity(RankListFragment.this.getActivity(),info.getNoteId());
				}
			}
			
			private int getWidth(){
				return RankListFragment.this.getResources().getDisplayMetrics().widthPixels / 3;
			}
			
			/**
			 * Positions past 2 get the transparent drawable, which clears a crown left on a
			 * recycled cell.
			 */
			private int getNoteHuangguan(int position){
				return position == 0 ? R.drawable.note_guanjun 
						: position == 1 ? R.drawable.note_yajun
								: position == 2 ? R.drawable.note_jijun : R.drawable.transparent;
			}
			
			/**
			 * Any condition other than zan, cai or cang, including ping, gets the comment icon.
			 */
			private int getNoteConditionIcon(){
				return currentCondition == CONDITION_NOTE_ZAN ? R.drawable.bangdan_note_zan : currentCondition == CONDITION_NOTE_CAI ? R.drawable.bangdan_note_cai
						: currentCondition == CONDITION_NOTE_CANG ? R.drawable.bangdan_note_shoucang : R.drawable.bangdan_note_pinglun;
			}
		}
	}

}
