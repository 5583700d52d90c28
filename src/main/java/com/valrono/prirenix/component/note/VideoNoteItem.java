/*
 * Renders one video note as a list or detail item: author row with follow button, time, game link,
 * text, footer, and an inline IjkVideoView driven by XYMediaController. setData binds a NoteData
 * and stores the action URLs that ActionUtils runs when a view is tapped. The scale button hands
 * the live player to VideoFullScreenActivity through a VideoHolder. FinishCallback later moves the
 * player back into videoLayout. The two OnDataCallback fields are registered only while the view
 * is attached to a window.
 */
package com.valrono.prirenix.component.note;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.activity.VideoFullScreenActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableLinearLayout;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.danmu.DanmuView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.data.VideoFinishCallback;
import com.valrono.prirenix.data.VideoHolder;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;
import com.valrono.prirenix.view.RatioView;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoNoteItem extends RelativeLayout implements View.OnClickListener {
	/**
	 * Footer kinds for itemFooterType: LIST_FOOTER builds NoteItemFooterList, and any other value
	 * builds NoteItemFooterDetail.
	 */
	public static final int LIST_FOOTER = 1;
	public static final int DETAIL_FOOTER = 2;

	private PictureView userIcon;
	private ClickableTextView userName;
	private TextView addFriendView;
	private TextView timeView;
	private RatioView ratioView;
	private ClickableTextView gameNameTv;
	private ClickableRelativeLayout danmuToggleBtn;
	private HomeNoteItem.NoteItemFooter itemFooter;
	private PrireNixTextView noteContentTv;
	private TextView indexView;
	private UserLevelView levelView;
	private ClickableLinearLayout topParentView;
	/**
	 * Read only by initItemFooter, which runs from the constructor. A later setItemFooterType call
	 * therefore does not swap the footer that is already built.
	 */
	private int itemFooterType = LIST_FOOTER;
	private long noteId;
	private DanmuView.OnCilckListenner listenner;

	private IjkVideoView videoView;
	private  RelativeLayout videoLayout;
	private XYMediaController videoController;
	private String videoPath;
	private SecureRandom random;
	/**
	 * Id of the note's first attachment, or 0 when it has none. It is passed to the full-screen
	 * player.
	 */
	private long attacheId;
	/**
	 * Last note bound to the player, compared in setVideoInfo so the same note does not reset
	 * playback.
	 */
	private NoteInfo noteInfo;

	public VideoNoteItem(Context context) {
		super(context);
		init(context, null);
	}

	public VideoNoteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public VideoNoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public VideoNoteItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		View view = inflate(context, R.layout.home_video_note_item, this);
		initView(view);
	}

	private void initView(View view) {
		userIcon = (PictureView) view.findViewById(R.id.user_icon);
		userName = (ClickableTextView) view.findViewById(R.id.user_name_tv);
		addFriendView = (TextView) view.findViewById(R.id.user_state_add);
		timeView = (TextView) view.findViewById(R.id.time);
		ratioView = (RatioView) view.findViewById(R.id.pic_ratio);
		gameNameTv = (ClickableTextView) view.findViewById(R.id.game_name);
		danmuToggleBtn = (ClickableRelativeLayout) view.findViewById(R.id.danmu_toggle_btn);
		noteContentTv = (PrireNixTextView) view.findViewById(R.id.note_content);
		topParentView = (ClickableLinearLayout) view.findViewById(R.id.top_user_parent);
		indexView = (TextView) view.findViewById(R.id.index_view);
		levelView = (UserLevelView) view.findViewById(R.id.user_level);

		videoView = (IjkVideoView) view.findViewById(R.id.video_view);
		videoController = (XYMediaController) view.findViewById(R.id.video_controller);
		videoLayout = (RelativeLayout) view.findViewById(R.id.video_layout);
		RelativeLayout itemFooter = (RelativeLayout) view.findViewById(R.id.item_footer);
		initItemFooter(itemFooter);
		initVideoView();
	}

	private void initItemFooter(RelativeLayout itemFooter) {
		View footer;
		if (itemFooterType == LIST_FOOTER) {
			footer = new NoteItemFooterList(getContext());
		} else {
			NoteItemFooterDetail footerDetail = new NoteItemFooterDetail(getContext());
			footerDetail.setFooterListFlag(false);
			footer = footerDetail;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		footer.setLayoutParams(params);
		itemFooter.addView(footer);
		// The cast needs both footer classes to implement HomeNoteItem.NoteItemFooter, because
		// setData and startZanCaiAnim call the footer only through that type.
		this.itemFooter = (HomeNoteItem.NoteItemFooter) footer;
	}

	public void setItemFooterType(int type) {
		this.itemFooterType = type;
	}

	public void setData(NoteData data) {
		setData(data, false);
	}

	public void setDataShowIndex(NoteData data) {
		setData(data, true);
	}

	public void setData(NoteData data, boolean showIndex) {
		// Resets the avatar before binding, so a reused item does not show the previous author's
		// icon until the new one loads.
		userIcon.setImageResource(R.drawable.default_user_icon);
		if (data != null) {
			List<NoteAttacheInfo> attacheInfoList = data.getNoteAttaches();
			// Cleared first, so a note without attachments does not keep the id from an earlier
			// binding.
			attacheId = 0;
			if (attacheInfoList != null && !attacheInfoList.isEmpty()) {
				attacheId = attacheInfoList.get(0).getId();
			}
			itemFooter.setData(data);
			setUserInfo(data.getExtInfo());
			// setNoteInfo stores videoPath and noteId, which the scale-click listener reads later.
			setNoteInfo(data.getNoteInfo(), showIndex);
			setVideoInfo(data.getNoteInfo());
			danmuToggleBtn.setSelected(data.getDanmuOpen());
			if (data.getNoteInfo() != null) {
				long noteId = data.getNoteInfo().getNoteId();
				int i = (data.getCollection() + 1) % 2;
				// The state sent to changeDanmuToggleState is 1 when danmu is open and 0 when it
				// is closed. It is sent with the note id.
				int danmuState = 1;
				if (data.getDanmuOpen()) {
					startDanmu();
				} else {
					danmuState = 0;
					stopDanmu();
				}
				danmuToggleBtn.setSelected(data.getDanmuOpen());
				// A null callback means getControllerMap adds no "callback" key to the action.
				danmuToggleBtn.setAction(getControllerAction(NoteController.class, "changeDanmuToggleState", danmuState, noteId, null));
			}
			Game game = data.getGame();
			gameNameTv.setVisibility(game != null ? VISIBLE : GONE);
			if (game != null) {
				gameNameTv.setText(game.getName());
				gameNameTv.setAction(getActivityAction(GameDetailActivity.class, game.getGameId()));
				Map<String, String> param = new HashMap<String, String>();
				param.put("data_id",String.valueOf(game.getGameId()));
				gameNameTv.setAction(ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(),param));
			}
		}
	}

	public void handleStop() {
		videoController.handleStop();
	}

	private void setUserInfo(UserExtInfo extInfo) {
		if (extInfo != null) {
			userIcon.setOnlyDrawBorder(extInfo.isOssUrl());
			userIcon.setData(extInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
			String useAction = getActivityActionUrl(UserCenterActivity.class, extInfo.getUserId());
			userIcon.setAction(useAction);
			levelView.setDataAction(extInfo);
			userName.setText(extInfo.getDecodeNickName());
			userName.setAction(useAction);
			// The follow button is hidden on the signed-in user's own notes.
			if (AccountManager.getInsatnce().getAccountInfo().isCurrentUser(extInfo.getUserId())) {
				addFriendView.setVisibility(GONE);
			} else {
				addFriendView.setVisibility(VISIBLE);
			}
			addFriendView.setSelected(extInfo.isFollowed());
			// Requests the opposite of the current state: a followed user gets follow=false, so
			// the tap unfollows.
			boolean isFollow = !extInfo.isFollowed();
			String action = getUserControllerAction(UserController.class, "followUser", isFollow, extInfo.getUserId());
			// The action URL is stored as the tag, and onClick reads it back and runs it.
			addFriendView.setTag(action);
			addFriendView.setOnClickListener(this);
		} else {
			// With no author info, the name is cleared, the author actions are removed, and the
			// follow button is hidden.
			userName.setText("");
			userIcon.setAction(null);
			userName.setAction(null);
			levelView.setDataAction(null);
			addFriendView.setVisibility(GONE);
		}
	}

	private void setNoteInfo(NoteInfo noteInfo, boolean showIndexView) {
		if (noteInfo != null) {
			videoPath = noteInfo.getVideoUrl();
			noteId = noteInfo.getNoteId();
			timeView.setText(CommonUtils.getTime(noteInfo.getTime()));
			float ratio = 1;
			// The ratio is height divided by width. For example, 720 / 1280 gives 0.5625. If
			// either dimension is 0, it stays at 1.
			if (noteInfo.getAttachmentHeight() != 0 && noteInfo.getAttachmentWidth() != 0) {
				ratio = (float) noteInfo.getAttachmentHeight() / noteInfo.getAttachmentWidth();
			}
			ratioView.setRatio(ratio);
			topParentView.setAction(getNoteDetailAction(NoteDetailActivity.class, noteInfo.getNoteId(), noteInfo.isVideo()));
			if (showIndexView) {
				indexView.setVisibility(VISIBLE);
				indexView.setText(noteInfo.getIndex());
			} else {
				indexView.setVisibility(GONE);
			}
			noteContentTv.setText(noteInfo.getDecodedContent());
		}
	}

	private String getNoteDetailAction(Class activityClass, long noteId, boolean isVideo) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("data_id", String.valueOf(noteId));
		// note_type is 1 for a video note and 0 otherwise.
		param.put("note_type", String.valueOf(isVideo ? 1 : 0));
		return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), param);
	}

	private String getActivityActionUrl(Class activityClass, long id) {
		return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getActivityActionParams(id));
	}

	private Map<String, String> getActivityActionParams(long id) {
		Map<String, String> map = new HashMap<>();
		map.put("data_id", String.valueOf(id));
		return map;
	}

	/**
	 * Builds a controller action URI for funcName on tClass, carrying id, state and an optional
	 * callback key.
	 */
	private String getControllerAction(Class tClass, String funcName, int state, long id, OnDataCallback callback) {
		return ControllerAction.getActionUri(tClass.getName(), funcName, getControllerMap(state, id, callback));
	}

	private String getUserControllerAction(Class tClass, String funcName, boolean isFollow, long id) {
		return ControllerAction.getActionUri(tClass.getName(), funcName, getUserControllerMap(isFollow, id));
	}

	private Map<String, String> getUserControllerMap(boolean isFollow, long id) {
		Map<String, String> map = new HashMap<>();
		map.put("id", String.valueOf(id));
		// "follow" carries the requested state as the string "true" or "false".
		map.put("follow", String.valueOf(isFollow));
		return map;
	}

	private Map<String, String> getControllerMap(int state, long id, OnDataCallback callback) {
		Map<String, String> map = new HashMap<>();
		map.put("id", String.valueOf(id));
		map.put("state", String.valueOf(state));
		if (callback != null) {
			map.put("callback", callback.getConfigKey());
		}
		return map;
	}

	private Map<String, String> getShareMap(NoteData data, int shareType) {
		long noteId = data.getNoteInfo().getNoteId();
		Map<String, String> paramsShare = new HashMap<>();
		// Share actions use extra_type "1", while getMoreMap uses "2" and adds finishCallBack's
		// key.
		paramsShare.put("extra_type", "1");
		paramsShare.put("extra_note_id", String.valueOf(noteId));
		paramsShare.put("extra_share_type", String.valueOf(shareType));
		return paramsShare;
	}

	private Map<String, String> getMoreMap(NoteData data) {
		long noteId = data.getNoteInfo().getNoteId();
		Map<String, String> paramsMore = new HashMap<>();
		paramsMore.put("extra_type", "2");
		paramsMore.put("extra_note_id", String.valueOf(noteId));
		// finishCallBack is registered only while this view is attached, per onAttachedToWindow
		// and onDetachedFromWindow.
		paramsMore.put("callback", finishCallBack.getConfigKey());
		return paramsMore;
	}

	private String getShareAction(Class activityClass, NoteData data, int shareType) {
		return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getShareMap(data, shareType));
	}

	private String getMoreAction(Class activityClass, NoteData data) {
		return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getMoreMap(data));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration lasts exactly as long as the view is in a window, and each attach is paired
		// with the unregister in onDetachedFromWindow.
		collectionCallBcak.regist();
		finishCallBack.regist();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		collectionCallBcak.unRegist();
		finishCallBack.unRegist();
	}

	public void startDanmu() {
		videoController.setOpenDanmu();
	}

	public void stopDanmu() {
		videoController.setCloseDanmu();
	}

	public void startZanCaiAnim() {
		itemFooter.startCaiAnim();
		itemFooter.startZanAnim();

	}

	public void hideMoreIcon() {
		// Looks up to_detail inside this item's own hierarchy and hides it.
		findViewById(R.id.to_detail).setVisibility(View.GONE);
	}

	private OnDataCallback collectionCallBcak = new OnDataCallback() {
		@Override
		public void onSuccess(Object o) {
		}

		@Override
		public void onFailed(int code, String msg) {
		}
	};

	private OnDataCallback finishCallBack = new OnDataCallback() {
		@Override
		public void onSuccess(Object o) {
			// Closes the screen only when this item is hosted directly in NoteDetailActivity. In
			// other hosts, only the base handling runs.
			if(getContext() instanceof NoteDetailActivity) {
				   ((NoteDetailActivity)getContext()).finish();
			}
			super.onSuccess(o);
		}

		@Override
		public void onFailed(int code, String msg) {
			super.onFailed(code, msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Only addFriendView uses this listener, and its tag holds the follow action set in
		// setUserInfo.
		String action = (String) v.getTag();
		ActionUtils.runAction(getContext(), action);
	}

	private void initVideoView() {
		// Connects the controller to the player, hides its title and danmu toggle, and sends scale
		// clicks to onScaleClickeListener.
		videoView.setMediaController(videoController);
		videoController.setShowTitleView(false);
		videoController.setGoneDanmuToggleView();
		videoController.setOnScaleClickListener(onScaleClickeListener);
	}

	private void setVideoInfo(NoteInfo noteInfo) {
		// The reset runs only for a note that is not equal to the one already bound, so binding
		// the same note again keeps the current playback.
		if (noteInfo != null && !noteInfo.equals(this.noteInfo)) {
			videoController.setIsListItem(true);
			this.noteInfo = noteInfo;
			videoController.reset();
			// The preview is cleared before the new note's image is set.
			videoView.setPreviewImg("");
			videoView.setPreviewImg(noteInfo.getImageUrl());
			videoController.setNoteInfo(noteInfo);
		}

	}

	private XYMediaController.onScaleClickeListener onScaleClickeListener = new XYMediaController.onScaleClickeListener() {
		@Override
		public void onScaleClicked(boolean enterFullScreen) {
			// With no video URL, the scale click does nothing.
			if (!TextUtils.isEmpty(videoPath)) {
				// The holder carries this item's own player and controller to the full-screen
				// screen, and FinishCallback receives the same objects back.
				VideoHolder holder = new VideoHolder();
				holder.setVideoView(videoView);
				holder.setController(videoController);

				FinishCallback callback = new FinishCallback();
				Map<String, String> param = new HashMap<>();
				param.put("data_id", String.valueOf(noteId));
				param.put("attacheId", String.valueOf(attacheId));
				// The holder and the callback travel in the action URL as config keys rather than
				// as objects.
				param.put("viewholder", holder.getConfigKey());
				param.put("finishCallback", callback.getConfigKey());
				String action = ActivityOperateAction.getActivityActionUrl(VideoFullScreenActivity.class.getName(), param);
				ActionUtils.runAction(getContext(), action);
			}
		}
	};

	/**
	 * Moves the player and controller from the full-screen container back into videoLayout,
	 * restoring the inline controller setup.
	 */
	public class FinishCallback extends VideoFinishCallback {
		@Override
		public void onFinish(VideoHolder videoHolder, int state) {
			IjkVideoView videoView = videoHolder.getVideoView();
			XYMediaController controller = videoHolder.getController();
			// The full-screen parent must be a RelativeLayout for this cast to succeed.
			RelativeLayout parent = (RelativeLayout) videoView.getParent();
			parent.removeView(videoView);
			parent.removeView(controller);

			controller.setMarginBottom(0);

			videoView.setFullscreen(false);
			// Requires the host context to be an Activity.
			videoView.setActivity((Activity) getContext());

			videoController.setOnScaleClickListener(onScaleClickeListener);
			videoController.toggleButtons(false);

			// The video is added before the controller, so the controller is drawn on top, since
			// later RelativeLayout children draw above earlier ones.
			videoLayout.addView(videoView);
			videoLayout.addView(controller);

			videoController.setGoneDanmuToggleView();

			// Unregisters itself, so each FinishCallback handles one return from full screen.
			unRegist();
		}

	}
	public void setVideoStopHandler(XYMediaController.VideoStopHandler videoStopHandler) {
		videoController.setVideoStopHandler(videoStopHandler);
	}
	/**
	 * Builds an activity action URL with the id as data_id.
	 */
	private String getActivityAction(Class mClass, long id) {
		return ActivityOperateAction.getActivityActionUrl(mClass.getName(), getActivityMap(id));
	}

	private Map<String, String> getActivityMap(long id) {
		Map<String, String> map = new HashMap<>();
		map.put("data_id", String.valueOf(id));
		return map;
	}


}
