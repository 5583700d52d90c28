/*
 * Plays a video full screen in landscape, taking over an IjkVideoView and XYMediaController from a
 * VideoHolder that was stored in ObjectConfig and is found by keys in the hosting activity's
 * intent URI. initData moves both views from their old parent into videoParent. It must run before
 * initVideoView and setNoteData, which use the fields it assigns. A comment bar with zan/cai mood
 * buttons, a 140-character input and an emoji panel appears only while the media controls are
 * visible. Sending packs a CommentSendData and a callback into a NoteController action URI run by
 * ActionUtils, and a successful reply is added as danmu. When the fragment is destroyed, the
 * holder and the final mood go back through finishCallback.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirenix.emoji_lib.emoji.Emojicon;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.CommentSendData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.data.VideoFinishCallback;
import com.valrono.prirenix.data.VideoHolder;
import com.valrono.prirenix.device.Identify;
import com.valrono.prirenix.fragment.emoji.EmojiFragment;
import com.valrono.prirenix.fragment.emoji.EmojiIconFragment;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;
import com.valrono.prirenix.view.CustomScrollView;
import com.valrono.prirenix.view.prirenix.PrireNixEditext;
import com.valrono.prirenix.view.prirenix.PrireNixInputFilter;

import java.util.HashMap;
import java.util.Map;

public class VideoFullScreenFragment extends BaseStateFragment implements EmojiIconFragment.OnEmojiCloseClickListener,
		EmojiFragment.OnEmojiconBackspaceClickedListener, EmojiFragment.OnEmojiconClickedListener {
	@ViewInject(R.id.video_layout_parent)
	private RelativeLayout videoParent;
	@ViewInject(R.id.comment_input1)
	private PrireNixEditext commentInput;
	@ViewInject(R.id.emoji_root1)
	private RelativeLayout emojiRoot;
	@ViewInject(R.id.comment_send1)
	private View sendComment;
	@ViewInject(R.id.comment_state_zan_img1)
	private ImageView commentZanImg;
	@ViewInject(R.id.comment_state_cai_img1)
	private ImageView commentCaiImg;
	@ViewInject(R.id.zan_cai_parent1)
	private View zanCaiParent;
	@ViewInject(R.id.custom_scrollview)
	private CustomScrollView customScrollView;

	private EmojiIconFragment emojiFragment;
	private IjkVideoView videoView;
	private XYMediaController videoController;
	private VideoHolder videoHolder;
	private long noteId;
	private long noteUserId;
	private long attacheId;
	/**
	 * Mood value: 1 is zan, 0 is cai and 3 means none chosen. It defaults to 3 when the URI has no
	 * commentState.
	 */
	private int commentState;
	private NoteData noteData;
	/**
	 * Set and cleared by the prompt animation's listener so doCheckState does not restart a prompt
	 * that is still playing.
	 */
	private boolean isZanCaiAnimRunning;
	private Animation zanCaiPromptAnim;
	private boolean isFullScreen = true;
	private Handler mHandler = new Handler();
	private boolean isFistComplete = true;
	private CommentData recommendData;
	private VideoFinishCallback finishCallback;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_full_screen_fragment, null);
		ViewUtils.inject(this, view);
		// The scroll view is only used as a container for the comment bar, so user scrolling is
		// turned off.
		customScrollView.setScrollable(false);
		initData();
		initVideoView();
		setCommentInput();
		setNoteData();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The keyboard listener is attached to the activity's content view, not this fragment's
		// view, so it must be removed in onDestroyView.
		listenSoftinput(getActivity());
		return view;
	}

	private View mChildOfContent;
	private int usableHeightPrevious;
	/**
	 * Read by the media-control listener so the comment bar stays on screen while the user is
	 * typing.
	 */
	private boolean isInputMode;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	/**
	 * Infers soft keyboard visibility from layout changes of the content root's first child. The
	 * listener is removed in onDestroyView.
	 */
	private void listenSoftinput(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		};
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// The keyboard is assumed up when more than a quarter of the root height is covered.
			// Example: with a root 720 high and a visible frame 400 high, the difference of 320
			// exceeds 180, so input mode is on.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// keyboard probably just became visible
				isInputMode = true;
			} else {
				// keyboard probably just became hidden
				isInputMode = false;
			}
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// The visible display frame excludes the area the soft keyboard covers, so this height
		// shrinks when the keyboard opens.
		return (r.bottom - r.top);
	}

	private void initVideoView() {
		videoView.setFullscreen(isFullScreen);
		customScrollView.setVisibility(View.GONE);
		videoController.setMediaControlVisibleListener(new XYMediaController.OnMediaControlVisibleListener() {
			@Override
			public void mediaControlVisible(boolean show) {
				if (isFullScreen) {
					if (show) {
						customScrollView.setVisibility(View.VISIBLE);
					} else {
						// When the controls auto-hide during typing, the bar, keyboard and emoji
						// panel are left alone. Otherwise all three close together.
						if (!isInputMode) {
							customScrollView.setVisibility(View.GONE);
							hideSoftInput();
							hideEmoji();
						}
					}
				}
			}
		});
		// The scale button finishes the whole activity, which leads to onDestroy and
		// finishCallback.
		videoController.setOnScaleClickListener(onScaleClickeListener);
	}

	private void setCommentInput() {
		commentInput.requestFocus();
		commentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// PrireNixInputFilter caps the input at 140 and calls OnTextToMaxLength when a change
		// would pass the cap, which shows a failure toast.
		commentInput.setFilters(new InputFilter[] { new PrireNixInputFilter(140, new PrireNixInputFilter.OnTextLengthChangeListener() {
			@Override
			public void OnTextLengthChange(int curlength, int lastLength) {
			}

			@Override
			public void OnTextToMaxLength() {
				ToastUtils.showFail(R.string.comment_text_to_long);
			}
		}) });
	}

	private void initData() {
		// Any exception in this block, such as a missing or non-numeric data_id, is logged, and
		// every step after the failing one is skipped.
		try {
			final Intent intent = getActivity().getIntent();
			final Uri uri = intent.getData();
			final String commentState = uri.getQueryParameter("commentState");
			this.commentState = 3;
			if (!TextUtils.isEmpty(commentState)) {
				this.commentState = Integer.parseInt(commentState);
			}
			final String idStr = uri.getQueryParameter("data_id");
			noteId = Long.parseLong(idStr);
			final String attacheIdStr = uri.getQueryParameter("attacheId");
			attacheId = Long.parseLong(attacheIdStr);
			final String holderKey = uri.getQueryParameter("viewholder");
			videoHolder = (VideoHolder) ObjectConfig.getObject(holderKey);
			// unRegist is called only after the holder has been fetched from ObjectConfig by its
			// key.
			videoHolder.unRegist();
			videoView = videoHolder.getVideoView();
			videoView.setActivity(getActivity());
			videoController = videoHolder.getController();
			videoController.setMarginBottom(DensityUtil.dip2px(getActivity(), 50.0F));
			videoController.setShowDanmuToggleView();
			final RelativeLayout unionParent = (RelativeLayout) videoView.getParent();
			// A view must be removed from its current parent before addView, otherwise Android
			// throws an IllegalStateException.
			unionParent.removeView(videoView);
			unionParent.removeView(videoController);
			videoParent.addView(videoView);
			videoParent.addView(videoController);
			final String callbackKey = uri.getQueryParameter("finishCallback");
			finishCallback = (VideoFinishCallback) ObjectConfig.getObject(callbackKey);
		} catch (Exception e) {
			Log.i("VideoFullScreenFragment", "init data failed!", e);
		}

	}

	private void setNoteData() {
		// The note is looked up only when initData parsed a positive id.
		if (noteId > 0) {
			noteData = NoteController.getInstance().getNoteData(noteId);
			noteUserId = noteData.getExtInfo().getUserId();
			// With no mood passed in, the buttons mirror the note's like and hate flags, and
			// commentState takes the note's stored state. Otherwise 1 selects zan, 0 selects cai,
			// and any other value selects neither.
			if (3 == commentState) {
				commentZanImg.setSelected(noteData.isLike());
				commentCaiImg.setSelected(noteData.isHate());
				commentState = noteData.getState();
			} else {
				final boolean zan = 1 == commentState;
				commentZanImg.setSelected(zan);
				final boolean cai = 0 == commentState ? true : false;
				commentCaiImg.setSelected(cai);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// isAttached guards the async comment callbacks and hideSoftInput against running after
		// detach.
		isAttached = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.setShouldPreview(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses whenever the fragment leaves the foreground, and preview mode is turned
		// back on for the shared video view.
		videoView.setShouldPreview(true);
		videoView.pause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (finishCallback != null) {
			// This hands the shared holder and the last mood back to whoever registered the
			// callback.
			finishCallback.onFinish(videoHolder, commentState);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mChildOfContent != null && mLayoutListener != null) {
			// This removes the listener added in listenSoftinput, so the activity's view tree no
			// longer calls back into this fragment.
			mChildOfContent.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
			mLayoutListener = null;
		}
	}

	private XYMediaController.onScaleClickeListener onScaleClickeListener = new XYMediaController.onScaleClickeListener() {
		@Override
		public void onScaleClicked(boolean mFullScreen) {
			getActivity().finish();
		}
	};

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

	@OnClick(R.id.comment_state_zan_img1)
	private void onCommentZanClick(View v) {
		final Animation anim = getAnim();
		commentZanImg.startAnimation(anim);
		// Choosing a mood only updates local state and button selection. Nothing is sent until the
		// send button is pressed.
		commentState = 1;
		commentZanImg.setSelected(true);
		commentCaiImg.setSelected(false);
	}

	@OnClick(R.id.comment_state_cai_img1)
	private void onCommentCaiClick(View v) {
		final Animation anim = getAnim();
		commentCaiImg.startAnimation(anim);
		commentState = 0;
		commentZanImg.setSelected(false);
		commentCaiImg.setSelected(true);
	}

	@OnClick(R.id.emoji_radio)
	private void onEmojiClick(View v) {
		// Opening the emoji panel also hides the keyboard, so both never cover the video at once.
		if (isEmojiVisible()) {
			hideEmoji();
		} else {
			showEmoji();
			hideSoftInput();
		}
	}

	/**
	 * 发表评论
	 */
	@OnClick(R.id.comment_send1)
	private void onSendCommentClick(View v) {
		final boolean isLoginUser = AccountManager.getInsatnce().getAccountInfo().isLoginUser();
		// Users who are not logged in are sent to login, and the comment is neither sent nor kept.
		if (!isLoginUser) {
			CommonUtils.openLoginRegisteActiviy(getActivity());
			return;
		}
		sendComment();
	}

	/**
	 * 发表评论
	 */
	private void sendComment() {

		// With no mood chosen nothing is sent. Only the prompt animation is played, and only
		// while none is running.
		if (commentState == 3) {
			doCheckState();
		} else {
			String content = commentInput.getRealText();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showSuccess(R.string.please_enter_comment);
				return;
			} else {
				// Send stays disabled until either callback runs, which blocks duplicate sends of
				// the same text.
				sendComment.setEnabled(false);
				final String finalText = CommonUtils.encode(content);
				final CommentSendData sendData = new CommentSendData();
				// The comment is anchored to the video's current playback position so it can play
				// as danmu at that time.
				sendData.setAxisTime(videoView.getCurrentPosition());
				sendData.setAxisDisplay("right");
				sendData.setContent(finalText);
				sendData.setMood(commentState);
				sendData.setIsCommentMode(true);
				sendData.setObjectId(noteId);
				sendData.setSubObjectId(attacheId);
				sendData.setDeviceId(Identify.getIdentify(getActivity()));
				// regist is called before the action is built from the config key of sendData, and
				// each callback calls unRegist whether or not the fragment is still attached.
				sendData.regist();

				final Class<NoteController> c = NoteController.class;
				final OnDataCallback<CommentData> onDataCallback = new OnDataCallback<CommentData>() {
					@Override
					public void onSuccess(final CommentData data) {
						super.onSuccess(data);
						sendData.unRegist();
						if (isAttached) {
							sendComment.setEnabled(true);
							// Only on success is the input cleared and the new comment added to
							// the danmu layer.
							commentInput.setText("");
							addDanmu(data);
							hideSoftInput();
						}
					}

					@Override
					public void onFailed(final int code, final String msg) {
						super.onFailed(code, msg);
						sendData.unRegist();
						if (isAttached) {
							sendComment.setEnabled(true);
						}
					}
				};
				// This builds an action URI naming NoteController.sendComment, with the data and
				// callback passed by their config keys.
				final String action = getControllerAction(c, "sendComment", sendData, onDataCallback);
				ActionUtils.runAction(getActivity(), action);
			}
		}
	}


	private void addDanmu(CommentData data) {
		videoController.addDanmu(data);
	}

	private void doCheckState() {
		// If the prompt is already playing, a second send press does nothing.
		if (!isZanCaiAnimRunning) {
			if (zanCaiPromptAnim == null) {
				initZancaiPromptAnim();
			}
			zanCaiParent.startAnimation(zanCaiPromptAnim);
		}
	}

	private void initZancaiPromptAnim() {
		// Fades in over 2000 ms and then plays once more in reverse, about 4 seconds of fading in
		// and out. The same instance is reused for later prompts.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(2000);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isZanCaiAnimRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isZanCaiAnimRunning = false;
			}
		});
		zanCaiPromptAnim = animation;
	}

	/**
	 * 返回获取当前控制器的action
	 *
	 * @param className
	 *            类
	 * @param funcName
	 *            方法名
	 * @param sendData
	 *            参数对象
	 * @param callback
	 *            回调接口
	 * @return 带有obj、callback两个参数的action
	 */
	private String getControllerAction(final Class className, final String funcName, final CommentSendData sendData, final OnDataCallback callback) {
		return ControllerAction.getActionUri(className.getName(), funcName, getControllerMap(sendData, callback));
	}

	private Map<String, String> getControllerMap(final CommentSendData sendData, final OnDataCallback callback) {
		// The keys obj and callback are the two parameters the controller action reads.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("obj", sendData.getConfigKey());
		map.put("callback", callback.getConfigKey());
		return map;
	}

	private Animation getAnim() {
		return AnimationUtils.loadAnimation(getActivity(), R.anim.zan_anim);
	}

	private void showSoftInput() {
		CommonUtils.showSoftInput(getActivity(), commentInput);
	}

	/**
	 * Returns early when detached, because getActivity is null then.
	 */
	public void hideSoftInput() {
		if (!isAttached) {
			return;
		}
		CommonUtils.hideSoftInput(getActivity(), commentInput);
	}

	private void showEmoji() {
		// The emoji fragment is added to emoji_root1 only once and is reused after that.
		if (emojiFragment == null) {
			addEmoji();
		}
		// The panel becomes visible 200 ms later. hideSoftInput in onEmojiClick runs at once,
		// before the panel appears.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				emojiRoot.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	private void addEmoji() {
		emojiFragment = new EmojiIconFragment();
		getChildFragmentManager().beginTransaction().add(R.id.emoji_root1, emojiFragment).commit();
	}

	private void hideEmoji() {
		emojiRoot.setVisibility(View.GONE);
	}

	private boolean isEmojiVisible() {
		return emojiRoot.getVisibility() == View.VISIBLE;
	}

	private void setVideoView(IjkVideoView videoView) {
		this.videoView = videoView;
	}

	private void setVideoController(XYMediaController contoller) {
		this.videoController = contoller;
	}

}
