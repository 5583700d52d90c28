/*
 * Shows one note's image-group detail: a header item that plays danmu, a paged list of the note's
 * comments, a comment input with an emoji panel, two mood buttons, and action sheets for deleting
 * your own comment or replying to someone else's. getContentView binds the views, registers the
 * fragment and its adapter as DataNotifier listeners on the controllers, reads the note id from
 * the launching intent, then starts the note and comment loads. Controller notifications drive
 * note rendering through setNoteData and list edits through addData and deleteData. Sending and
 * deleting go through ControllerAction URIs run by ActionUtils. Every async callback checks
 * isAttached before it touches views.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.emoji_lib.emoji.Emojicon;
import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.danmu.DanmuView;
import com.valrono.prirenix.component.note.NoteCommentItem;
import com.valrono.prirenix.component.note.NoteImageGroupDetailItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.CommentSendData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.device.Identify;
import com.valrono.prirenix.fragment.emoji.EmojiFragment;
import com.valrono.prirenix.fragment.emoji.EmojiIconFragment;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnItemClickListener;
import com.valrono.prirenix.view.prirenix.PrireNixEditext;
import com.valrono.prirenix.view.prirenix.PrireNixInputFilter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The DataNotifier methods receive controller change events, and the three emoji listener methods
 * forward emoji panel input into commentInput.
 */
public class NoteImageGroupDetailFragment extends BaseNoDataRefreshFragment implements DataNotifier, EmojiIconFragment.OnEmojiCloseClickListener, EmojiFragment.OnEmojiconBackspaceClickedListener, EmojiFragment.OnEmojiconClickedListener {
	@ViewInject(R.id.note_comment_list)
	private LoadMoreListView commentListView;
	@ViewInject(R.id.note_detail_header)
	private NoteImageGroupDetailItem noteItem;
	@ViewInject(R.id.comment_send)
	private View sendComment;
	@ViewInject(R.id.comment_state_zan_img)
	private ImageView commentZanImg;
	@ViewInject(R.id.comment_state_cai_img)
	private ImageView commentCaiImg;
	@ViewInject(R.id.high_light_view)
	private View highLightView;

	@ViewInject(R.id.zan_cai_parent)
	private View zanCaiParent;
	@ViewInject(R.id.zan_cai_prompt_img)
	private View zanCaiPrompt;

	@ViewInject(R.id.comment_input)
	private PrireNixEditext commentInput;

	@ViewInject(R.id.emoji_root)
	private RelativeLayout emojiRoot;

	private EmojiIconFragment emojiFragment;

	/**
	 * Owner of the note, copied from the note's ext info in setNoteData. It stays 0 until the note
	 * is cached, and isSelfNote compares it with the current account.
	 */
	private long noteUserId;

	/**
	 * Parsed from the intent's data_id query parameter. It stays 0 when parsing fails, and every
	 * load method treats a value of 0 or less as no data.
	 */
	private long noteId;

	private NoteData noteData;

	/**
	 * Paging cursor for loadData. Zero requests the first page, which replaces the list; any other
	 * value is the last id already loaded, and the next page is appended.
	 */
	private long pageNextId = 0;

	/**
	 * Mood sent with a comment. It is copied from the note in setNoteData, set to 1 by the zan
	 * button and 0 by the cai button; while it equals 3, sendComment plays the prompt animation
	 * instead of sending.
	 */
	private int commentState;// 当前btn选中状态

	private CommentAdapter adapter;

	private AlertView menuSelfAlert;

	private AlertView menuOtherAlert;

	/**
	 * Comment picked by tapping a list row. The action sheets, deleteComment and insertRecommend
	 * read it, and it is reset to null after a reply is inserted or a delete completes.
	 */
	private CommentData recommendData;

	private Handler mHandler = new Handler();

	private Animation zanCaiPromptAnim;

	/**
	 * Set and cleared by the prompt animation's listener so that doCheckState does not restart a
	 * prompt that is still playing.
	 */
	private boolean isZanCaiAnimRunning;

	/**
	 * 是否是回复评论模式
	 */
	private boolean isRecomment;

	/**
	 * The same prefix is inserted by insertRecommend and searched for by isRecommend, so changing
	 * it changes both reply insertion and reply detection.
	 */
	private String recommend = "回复@";

	@Override
	public View getContentView(LayoutInflater inflater) {// 初始化界面
		View view = inflater.inflate(R.layout.note_detail_fragment_layout, null);
		ViewUtils.inject(this, view);

		// Both registrations are undone in onDestroyView. Without that, the controller singletons
		// would keep calling into a destroyed view.
		NoteController.getInstance().addDataNotifier(this);
		UserController.getInstance().addDataNotifier(this);

		// Order matters here. setListView injects the header so noteItem is bound before
		// setCommentInput uses it, and initData must set noteId before getNoteData and loadData
		// check it.
		setListView(inflater);
		initData();
		getNoteData();
		loadData();
		setCommentInput();
		setRefreshFlag(FLAG_UNABLE);
		// A null note means handleEvent sends no gameId map with this event.
		handleEvent(null, EventHandler.LEVEL_NECESSARY, "note_img_click_show_detail");
		return view;
	}

	private void setCommentInput() {
		commentInput.requestFocus();
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable content) {
				String inputText = content.toString();
				// Reply mode is recomputed on every edit from the text itself. Deleting the prefix
				// returns the input to normal comment mode.
				isRecomment = isRecommend(inputText);
				if (isRecomment) {
					noteItem.exitDanmuMode();
				} else {// 普通评论模式
					// In normal mode the text is mirrored to the header, and the danmu comment
					// view opens only once the text is non-empty and the view is not already open.
					noteItem.setComment(inputText);
					if (!TextUtils.isEmpty(inputText)) {
						if (!noteItem.isDanmuCommentMode()) {
							noteItem.showDanmuCommentView();
						}
					}
				}
			}

			// True only when the prefix is followed by something other than an immediate space.
			// With the prefix at index 0 and its length being 3, a space at 3 gives false, while
			// "ab :" after it puts the first space at 5, giving true. If no space follows at all,
			// indexOf returns -1, which also gives true.
			private boolean isRecommend(String content) {
				boolean rs = false;
				if (!TextUtils.isEmpty(content)) {
					if (content.contains(recommend) && content.length() > recommend.length()) {
						int index = content.indexOf(recommend);
						int endIndex = content.indexOf(" ", index);
						if (endIndex != index + recommend.length()) {
							rs = true;
						}
					}
				}
				return rs;
			}
		});
		commentInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Acting on ACTION_UP hides the emoji panel as the keyboard comes up. Returning
				// false lets the EditText still handle the touch for focus and cursor placement.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideEmoji();
					if (!isRecomment) {
						noteItem.showDanmuCommentView();
					}
				}
				return false;
			}
		});
		// Caps input at 140 characters and shows a toast when the cap is reached.
		commentInput.setFilters(new InputFilter[] { new PrireNixInputFilter(140,
				new PrireNixInputFilter.OnTextLengthChangeListener() {
					@Override
					public void OnTextToMaxLength() {
						ToastUtils.showFail(R.string.comment_text_to_long);
					}

					@Override
					public void OnTextLengthChange(int max, int len) {
					}
				}) });
		noteItem.setDanmuViewClickListener(new DanmuView.OnCilckListenner() {

			@Override
			public void onClick(int x, int y, View danmuView) {
				// A tap on the danmu area toggles it. Inside comment mode it closes the mode, the
				// emoji panel and the keyboard. Outside it, it opens the comment view at the tap
				// point and raises the keyboard unless the emoji panel is already showing.
				if (noteItem.isDanmuCommentMode()) {
					noteItem.exitDanmuMode();
					hideEmoji();
					hideSoftInput();
				} else {
					noteItem.showDanmuCommentView(x, y);
					if (!isEmojiVisible()) {
						showSoftInput();
					}
				}

			}
		});
	}

	private void setListView(LayoutInflater inflater) {
		View headerView = inflater.inflate(R.layout.note_detail_image_group_header, null);
		// The second inject binds any annotated fields whose views live in the header layout
		// rather than in the fragment layout.
		ViewUtils.inject(this, headerView);
		noteItem.setFragmentManager(getChildFragmentManager());
		commentListView.addHeaderView(headerView);
		adapter = new CommentAdapter();
		commentListView.setAdapter(adapter);
		commentListView.setTopOverScrollEnable(false);

		commentListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
				loadData();
			}
		});
		// Lets controller notifications redraw comment rows. onDestroyView removes this
		// registration.
		NoteController.getInstance().addDataNotifier(adapter);
	}

	/**
	 * Hides the zan/cai row for the user's own note or while a reply is being typed.
	 */
	private void checkShowZanCai() {
		if (shouldHideZanCai()) {
			zanCaiParent.setVisibility(View.GONE);
		} else {
			zanCaiParent.setVisibility(View.VISIBLE);
		}
	}

	private boolean shouldHideZanCai() {
		return isSelfNote() || isRecomment;
	}

	private boolean isSelfNote() {
		return AccountManager.getInsatnce().getAccountInfo().isCurrentUser(noteUserId);
	}

	private void initData() {
		// Any failure is caught here, such as missing intent data, a missing parameter or a
		// non-numeric id. noteId then stays 0 and the no-data view is shown.
		try {
			Intent intent = getActivity().getIntent();
			String noteIdStr = intent.getData().getQueryParameter("data_id");
			noteId = Long.parseLong(noteIdStr);
		} catch (Exception e) {
			showNoDataView(true);
			Log.i("NoteDetailFragment", "init data failed!", e);
		}
	}

	@Override
	public void onRefreshStart() {
		// Resetting the cursor makes the next page replace the list. Load-more stays disabled
		// until that first page returns.
		pageNextId = 0;
		commentListView.setLoadMoreEnable(false);
		getNoteData();
		loadData();
	}

	@Override
	public View getScrollableView() {
		return commentListView;
	}

	private void loadData() {
		if (noteId > 0) {
			// The callback only touches the list while attached, because the fragment may be
			// detached before the request finishes.
			NoteController.getInstance().getComment(noteId, pageNextId, new OnDataCallback<List<Long>>() {
				@Override
				public void onSuccess(List<Long> data) {
					super.onSuccess(data);
					if (isAttached) {
						// A non-zero cursor means a later page, so it is appended. The first page
						// replaces the list and turns load-more back on.
						if (pageNextId != 0) {
							adapter.addData(data);
						} else {
							adapter.setData(data);
							commentListView.setLoadMoreEnable(true);
						}
						// Passes whether the page held exactly 21 ids.
						commentListView.setLoadMoreComplete(data.size() == 21, true);
						// The next request continues from the last id of this page. For example,
						// [90, 85, 70] gives 70. An empty page resets the cursor to 0, so the next
						// load-more reloads the first page.
						pageNextId = data.size() == 0 ? 0 : data.get(data.size() - 1);
					}
				}

				@Override
				public void onFailed(int errorCode, String errorInfo) {
					super.onFailed(errorCode, errorInfo);
					if (isAttached) {
						// On failure the load-more footer is ended and load-more stays enabled, so
						// the user can retry.
						commentListView.setLoadMoreComplete(true, false);
						commentListView.setLoadMoreEnable(true);
					}
				}
			});
		} else {
			showNoDataView(true);
		}
	}

	private void getNoteData() {
		if (noteId > 0) {
			// This callback only toggles the no-data view. The note's fields are applied in
			// setNoteData, which runs from notifyDataChange.
			NoteController.getInstance().getNoteDataAsync(noteId, new OnDataCallback<NoteData>() {
				@Override
				public void onSuccess(NoteData data) {
					super.onSuccess(data);
					if (isAttached) {
						showNoDataView(false);
					}
				}

				@Override
				public void onFailed(int errorCode, String errorInfo) {
					super.onFailed(errorCode, errorInfo);
					if (isAttached) {
						showNoDataView(true);
					}
				}
			});
		} else {
			showNoDataView(true);
		}
	}

	/**
	 * Reads the note from the controller's cache. If it is not cached yet, it returns and leaves
	 * the header and buttons unchanged.
	 */
	private void setNoteData() {
		if (noteId > 0) {
			noteData = NoteController.getInstance().getNoteData(noteId);
			if (noteData == null) {
				return;
			}

			noteItem.setData(noteData);
			noteUserId = noteData.getExtInfo().getUserId();
			commentZanImg.setSelected(noteData.isLike());
			commentCaiImg.setSelected(noteData.isHate());
			// Overwrites any mood the user picked earlier, each time a controller notification
			// arrives.
			commentState = noteData.getState();
			noteItem.setDanmuState(noteData.isLike());
		}
	}

	@Override
	public void notifyDataChange() {
		setNoteData();
	}

	@Override
	public void deleteData(int type, long... value) {
		// TYPE_COMMENT: comment data
		if (type == TYPE_COMMENT) {
			long commentId = value[0];
			if (commentIsCurrentNote(commentId)) {
				adapter.remove(commentId);
			}
		}
	}

	@Override
	public void addData(int type, long... value) {
		if (type == TYPE_COMMENT) {
			long commentId = value[0];
			if (commentIsCurrentNote(commentId)) {
				adapter.addFirst(commentId);
			}
		}
	}

	/**
	 * False when the comment is not cached or has no info, so such events are ignored.
	 */
	private boolean commentIsCurrentNote(long commentId) {
		CommentData data = NoteController.getInstance().getCommentData(commentId);
		return data != null && data.getCommentInfo() != null && data.getCommentInfo().getObjectId() == noteId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// isAttached is read by every async callback in this class before it touches views.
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NoteController.getInstance().removeDataNotifier(this);
		UserController.getInstance().removeDataNotifier(this);
		NoteController.getInstance().removeDataNotifier(adapter);
		// Clears the detail guide flag whenever this view is destroyed.
		PreferenceUtils.setNoteDetailGuideShow(getActivity(), false);
	}

	@Override
	public void onEmojiCloseClick() {
		hideEmoji();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiFragment.backspace(commentInput);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiFragment.input(commentInput, emojicon);
	}

	/**
	 * Returns true only when the press closed the emoji panel. Otherwise it hides the keyboard and
	 * returns false so the caller performs normal back handling.
	 */
	public boolean onBackPress() {
		boolean handled = false;
		if (isEmojiVisible()) {
			handled = true;
			hideEmoji();
		} else {
			hideSoftInput();
		}
		return handled;
	}

	@OnClick(R.id.comment_state_zan_img)
	public void onCommentZanClick(View v) {
		commentZanImg.startAnimation(getAnim());
		// The two mood buttons are exclusive: each click sets the state, selects one image,
		// deselects the other and tells the header which danmu state to use.
		commentState = 1;
		commentZanImg.setSelected(true);
		commentCaiImg.setSelected(false);

		noteItem.setDanmuState(true);
	}

	@OnClick(R.id.comment_state_cai_img)
	public void onCommentCaiClick(View v) {
		commentCaiImg.startAnimation(getAnim());
		commentState = 0;
		commentZanImg.setSelected(false);
		commentCaiImg.setSelected(true);

		noteItem.setDanmuState(false);
	}

	@OnClick(R.id.comment_state_emoji_img)
	public void onEmojiClick(View v) {
		// Showing the panel hides the keyboard so the two do not overlap.
		if (isEmojiVisible()) {
			hideEmoji();
		} else {
			showEmoji();
			hideSoftInput();
		}
	}

	@OnClick(R.id.comment_send)
	public void onSendCommentClick(View v) {
		// Logged-out users are sent to login instead of sending.
		if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			CommonUtils.openLoginRegisteActiviy(getActivity());
		} else {
			sendComment();
		}
	}

	private void sendComment() {
		// State 3 plays the prompt animation, and nothing is sent until the user picks a mood.
		if (commentState == 3) {
			doCheckState();
		} else {
			// getRealText supplies the text that is checked and then encoded. Empty text only
			// shows a toast and leaves the button enabled.
			final String rawContent = commentInput.getRealText();
			if (TextUtils.isEmpty(rawContent)) {
				ToastUtils.showSuccess(R.string.please_enter_comment);
			} else {
				// The button stays disabled until a callback re-enables it. The path with no
				// current attachment re-enables it directly.
				sendComment.setEnabled(false);
				final String content = CommonUtils.encode(rawContent);
				// Captured at send time, so edits made while the request runs cannot switch
				// between comment and reply handling.
				final boolean isCommentMode = !isRecomment;
				final CommentSendData sendData = new CommentSendData();
				sendData.setContent(content);
				sendData.setMood(commentState);
				sendData.setIsCommentMode(isCommentMode);

				NoteAttacheInfo currentInfo = noteItem.getCurrentNoteAttache();
				if (currentInfo != null) {
					long axisTime = 0;
					float axisX = 0;
					float axisY = 0;
					// Video attachments anchor the danmu by playback time, and other attachments
					// by the on-screen x and y position. These axis values are only attached in
					// comment mode.
					if (currentInfo.isVideo()) {
						axisTime = noteItem.getAxisTime();
					} else {
						float[] positions = noteItem.getDanmuPosition();
						axisX = positions[0];
						axisY = positions[1];
					}
					if (isCommentMode) {
						sendData.setAxisTime(axisTime);
						sendData.setAxisX(axisX);
						sendData.setAxisY(axisY);
						sendData.setAxisDisplay(noteItem.getDanmuDirection());
						handleEvent(noteData, EventHandler.LEVEL_NECESSARY, "publish_comment");
					} else {
						handleEvent(noteData, EventHandler.LEVEL_NECESSARY, "feedback_comment");
					}
					sendData.setObjectId(noteId);
					// Tags the comment with the attachment currently shown in the header as well
					// as the note.
					sendData.setSubObjectId(noteItem.getCurrentNoteAttache().getId());
					sendData.setDeviceId(Identify.getIdentify(getActivity()));
					// sendData is registered before its config key goes into the action URI, and
					// it is unregistered in both the success and the failure callback.
					sendData.regist();

					OnDataCallback<CommentData> callback = new OnDataCallback<CommentData>() {

						@Override
						public void onSuccess(CommentData data) {
							super.onSuccess(data);
							sendData.unRegist();
							if (isAttached) {
								sendComment.setEnabled(true);
								commentInput.setText("");
								// Only normal comments are added to the header as danmu. Replies
								// just clear the input and close danmu mode.
								if (sendData.isCommentMode()) {
									noteItem.addDanmu(data);
								}
								noteItem.exitDanmuMode();
								hideSoftInput();
							}
						}

						@Override
						public void onFailed(int errorCode, String errorInfo) {
							super.onFailed(errorCode, errorInfo);
							sendData.unRegist();
							if (isAttached) {
								sendComment.setEnabled(true);
							}
						}
					};
					// The URI names the controller class, the method "sendComment" and a map of
					// config keys that ActionUtils runs against the activity.
					String action = getControllerAction(NoteController.class, "sendComment", sendData, callback);
					ActionUtils.runAction(getActivity(), action);
				} else {
					sendComment.setEnabled(true);
				}
			}
		}
	}

	private void doCheckState() {
		if (!isZanCaiAnimRunning) {
			// The prompt animation is built once on first use and reused afterwards.
			if (zanCaiPromptAnim == null) {
				initZancaiPromptAnim();
			}
			zanCaiPrompt.startAnimation(zanCaiPromptAnim);
		}
	}

	private void initZancaiPromptAnim() {
		// Fades from 0 to 1 over 2000 ms, then repeats once in reverse, so the prompt fades in and
		// back out in about 4000 ms. The listener makes the view visible only for that span.
		AlphaAnimation zanCaiAnim = new AlphaAnimation(0, 1);
		zanCaiAnim.setDuration(2000);
		zanCaiAnim.setRepeatCount(1);
		zanCaiAnim.setRepeatMode(AlphaAnimation.REVERSE);
		zanCaiAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		zanCaiAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				zanCaiPrompt.setVisibility(View.VISIBLE);
				isZanCaiAnimRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				zanCaiPrompt.setVisibility(View.GONE);
				isZanCaiAnimRunning = false;
			}
		});
		zanCaiPromptAnim = zanCaiAnim;
	}

	@SuppressWarnings("rawtypes")
	private String getControllerAction(Class className, String funcName, CommentSendData params,
			OnDataCallback callback) {
		return ControllerAction
				.getActionUri(className.getName(), funcName, getControllerMap(params, callback));
	}

	/**
	 * Only config keys are passed, under obj and callback, not the objects themselves.
	 */
	private Map<String, String> getControllerMap(CommentSendData data, OnDataCallback callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("obj", data.getConfigKey());
		map.put("callback", callback.getConfigKey());
		return map;
	}

	private Animation getAnim() {
		// Loads a fresh animation on each click instead of sharing one instance between the two
		// buttons.
		return AnimationUtils.loadAnimation(getActivity(), R.anim.zan_anim);
	}

	private void showSoftInput() {
		CommonUtils.showSoftInput(getActivity(), commentInput);
	}

	public void hideSoftInput() {
		CommonUtils.hideSoftInput(getActivity(), commentInput);
	}

	private void showEmoji() {
		// The emoji fragment is added once and kept. The panel becomes visible 200 ms later
		// through mHandler.
		if (emojiFragment == null) {
			addEmoji();
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				emojiRoot.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	private void addEmoji() {
		emojiFragment = new EmojiIconFragment();
		getChildFragmentManager().beginTransaction().add(R.id.emoji_root, emojiFragment).commit();
	}

	private void hideEmoji() {
		// Only the container is hidden. The emoji fragment stays attached so that showEmoji can
		// reuse it.
		emojiRoot.setVisibility(View.GONE);
	}

	private boolean isEmojiVisible() {
		return emojiRoot.getVisibility() == View.VISIBLE;
	}

	/**
	 * Holds comment ids only; each row looks up its CommentData from the controller cache when it
	 * is bound. As a notifier it only redraws, because the fragment handles comment add and delete
	 * events itself.
	 */
	class CommentAdapter extends BaseAdapter implements DataNotifier {
		LinkedList<Long> comments = new LinkedList<Long>();

		public void addData(List<Long> data) {
			comments.addAll(data);
			notifyDataSetChanged();
		}

		public void setData(List<Long> data) {
			comments.clear();
			comments.addAll(data);
			notifyDataSetChanged();
		}

		public void addFirst(long data) {
			comments.addFirst(data);
			notifyDataSetChanged();
		}

		public void remove(long data) {
			// Long.valueOf selects remove(Object), so the id is removed by value rather than
			// treated as a list index.
			comments.remove(Long.valueOf(data));
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}

		@Override
		public void deleteData(int type, long... value) {

		}

		@Override
		public void addData(int type, long... value) {

		}

		@Override
		public int getCount() {
			return comments.size(); // 真实控制数据长度
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled NoteCommentItem when one is given, otherwise creates a new one.
			NoteCommentItem downView = null;
			if (convertView == null) {
				downView = new NoteCommentItem(getActivity());
				convertView = downView;
			} else {
				downView = (NoteCommentItem) convertView;
			}
			Long commentId = comments.get(position);
			// 获取详情数据对象
			CommentData data = NoteController.getInstance().getCommentData(commentId);
			downView.setData(data);
			// The tag carries the row's data into the click listener, which is set again on every
			// bind so it always reads the current row.
			downView.setTag(data);
			downView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null && v.getTag() instanceof CommentData) {
						recommendData = (CommentData) v.getTag();
						showMenuAlert();
					}
				}
			});
			return convertView;
		}
	}

	private void showMenuAlert() {
		// The user's own comment opens the delete sheet; anyone else's opens the reply sheet.
		UserExtInfo info = recommendData.getExtInfo();
		if (AccountManager.getInsatnce().isSelf(info.getUserId())) {
			showSelfAlert();
		} else {
			showOtherAlert();
		}
	}

	private void showSelfAlert() {
		// Built on first use. The sheet's cancel item reports position -1 and dismisses; any other
		// item position deletes. The red TextView is a second route to delete.
		if (menuSelfAlert == null) {
			menuSelfAlert = new AlertView(null, null, getString(R.string.cancel), null, getActivity(),
					AlertView.Style.ActionSheet, new OnItemClickListener() {

						@Override
						public void onItemClick(Object o, int position) {
							// -1: cancel item
							if (position == -1) {
								menuSelfAlert.dismiss();
							} else {
								deleteComment();
							}
						}
					});
			TextView deleteBtn = getTextView(Color.parseColor("#CD2626"), R.string.delete);
			menuSelfAlert.addExtView(deleteBtn);
			menuSelfAlert.setClickCancelable(true);
			menuSelfAlert.setClickCancelable(true);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteComment();
					menuSelfAlert.dismiss();
				}
			});
		}
		// Showing a sheet also hides the keyboard and the emoji panel behind it.
		menuSelfAlert.show();
		hideSoftInput();
		hideEmoji();
	}

	private TextView getTextView(int textColor, int textId) {
		// Makes a full-width 17dip centered row, with its height taken from the menu item
		// dimension.
		TextView deleteBtn = new TextView(getActivity());
		deleteBtn.setText(textId);
		deleteBtn.setGravity(Gravity.CENTER);
		deleteBtn.setTextColor(textColor);
		deleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

		int height = getResources().getDimensionPixelSize(R.dimen.comment_recomment_menu_item_height);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		deleteBtn.setLayoutParams(params);
		return deleteBtn;
	}

	private void deleteComment() {
		// Checks login, then the selected comment, then the network, before it shows progress and
		// runs the delete action.
		if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			CommonUtils.openLoginRegisteActiviy(getActivity());
		} else {
			if (recommendData == null) {
				ToastUtils.showFail(R.string.data_error);
			} else {
				if (!CommonUtils.isNetworkCanUse(getActivity())) {
					ToastUtils.showFail(R.string.network_instability);
				} else {
					ToastUtils.showProgress();
					long commentId = recommendData.getCommentInfo().getCommentId();
					OnDataCallback<CommonBean> deleteCompleteCallback = new OnDataCallback<CommonBean>() {
						@Override
						public void onSuccess(CommonBean object) {
							super.onSuccess(object);
							if (isAttached) {
								// The danmu is removed only while attached, but recommendData is
								// reset in both callbacks, whether or not the fragment is still
								// attached.
								noteItem.deleteDanmu(recommendData);
							}
							recommendData = null;
						}

						@Override
						public void onFailed(int errorCode, String errorInfo) {
							super.onFailed(errorCode, errorInfo);
							recommendData = null;
						}
					};
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(commentId));
					params.put("callback", deleteCompleteCallback.getConfigKey());
					String action = ControllerAction
							.getActionUri(NoteController.class.getName(), "deleteComment", params);
					ActionUtils.runAction(getActivity(), action);
				}
			}
		}
	}

	private void showOtherAlert() {
		// Same structure as the delete sheet, but both the items and the grey TextView start a
		// reply.
		if (menuOtherAlert == null) {
			menuOtherAlert = new AlertView(null, null, getString(R.string.cancel), null, getActivity(),
					AlertView.Style.ActionSheet, new OnItemClickListener() {

						@Override
						public void onItemClick(Object o, int position) {
							if (position == -1) {
								menuOtherAlert.dismiss();
							} else {
								recommentComment();
							}
						}
					});
			TextView recommentBtn = getTextView(Color.parseColor("#474747"), R.string.recomment);
			menuOtherAlert.addExtView(recommentBtn);
			menuOtherAlert.setClickCancelable(true);
			menuOtherAlert.setClickCancelable(true);
			recommentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recommentComment();
					menuOtherAlert.dismiss();
				}
			});
		}
		menuOtherAlert.show();
		hideSoftInput();
		hideEmoji();
	}

	private void recommentComment() {
		// Danmu mode is closed first, because the inserted prefix puts the input into reply mode,
		// where danmu is not used.
		noteItem.exitDanmuMode();
		insertRecommend();
		addAts();
		showSoftInput();
		recommendData = null;
	}

	/**
	 * Inserts the reply prefix, the nickname and " :" at the cursor, using 0 when there is no
	 * selection. A nickname right after the prefix is what makes isRecommend report reply mode.
	 */
	private void insertRecommend() {
		Editable editable = commentInput.getEditableText();
		int pos = commentInput.getSelectionStart();
		if (pos < 0) {
			pos = 0;
		}
		String recommendStr = recommend + recommendData.getExtInfo().getDecodeNickName() + " :";
		editable.insert(pos, recommendStr);
	}

	// 添加@人员，暂时不去加入@功能
	private void addAts() {
	}

	/**
	 * Adds a gameId map only when the note and its note info are present; otherwise the event is
	 * reported with a null map.
	 */
	private void handleEvent(NoteData noteData, int level, String event) {
		Map<String, Object> map = null;
		if (noteData != null && noteData.getNoteInfo() != null) {
			map = new HashMap<String, Object>();
			map.put("gameId", noteData.getGame().getGameId());
		}
		EventHandler.instance.handleEvent(level, event, map);
	}
}
