/*
 * Shows one note with its comment list under it, plus a bottom bar to pick like or dislike, type a
 * comment (emoji panel, 140-character filter) and send it either as a danmu placed on the note
 * image or as a reply to another comment. The note id comes from the activity's intent URI.
 * getNoteData and loadData then ask NoteController for the note and for id pages of comments. The
 * note's fields are applied in setNoteData whenever a registered notifier hears a change.
 * CommentAdapter keeps only comment ids and resolves each one through the controller when a row is
 * drawn. Async callbacks check isAttached before touching views, and notifiers registered in
 * getContentView are removed in onDestroyView.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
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
import com.valrono.prirenix.component.note.HomeNoteItem;
import com.valrono.prirenix.component.note.NoteCommentItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GuideProcessControllor;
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
import com.valrono.prirenix.view.guide.GuideWindow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 笔记详情界面（包含评论列表）
 */
public class NoteDetailFragment extends BaseNoDataRefreshFragment implements
		DataNotifier,
		EmojiIconFragment.OnEmojiCloseClickListener,
		EmojiFragment.OnEmojiconBackspaceClickedListener,
		EmojiFragment.OnEmojiconClickedListener {
	// 评论列表---
	@ViewInject(R.id.note_comment_list)
	private LoadMoreListView commentListView;
	/**
	 * Cursor for comment paging: 0 asks for the first page, otherwise it is the last id of the
	 * previous page. If a page ends with id 5012, the next request passes 5012; an empty page
	 * resets it to 0, so the next load replaces the list instead of appending.
	 */
	private long pageNextId = 0;// 分页下一出开始
	private CommentAdapter adapter;

	/**
	 * Lives in the list header layout, so it is filled by the header injection in setListView, not
	 * by the injection of the main view.
	 */
	@ViewInject(R.id.note_detail_header)
	private HomeNoteItem noteItem;// 笔记详情项
	// ---

	// 底部输入操作---
	@ViewInject(R.id.comment_state_zan_img)
	private ImageView commentZanImg;
	@ViewInject(R.id.comment_state_cai_img)
	private ImageView commentCaiImg;
	@ViewInject(R.id.comment_input)
	private PrireNixEditext commentInput;
	@ViewInject(R.id.comment_send)
	private View sendComment;
	@ViewInject(R.id.zan_cai_parent)
	private View zanCaiParent;// 赞踩的父类， 用于判断显示赞菜和评论输入
	@ViewInject(R.id.zan_cai_prompt_img)
	private View zanCaiPrompt;// 复核赞踩动画
	/**
	 * Built lazily once by initZancaiPromptAnim and reused for every prompt.
	 */
	private Animation zanCaiPromptAnim;// 复核赞踩动画
	@ViewInject(R.id.emoji_root)
	private RelativeLayout emojiRoot;// emoji表情虚拟键盘
	// ---

	private Handler mHandler = new Handler();

	private long noteId;// 笔记id
	private long noteUserId;// 笔记所有者id
	private NoteData noteData;// 笔记数据
	private List<NoteAttacheInfo> attacheInfoList;// 笔记图片列表
	/**
	 * Overwritten from the note's state on each setNoteData, set to 1 by the like click and 0 by
	 * the dislike click; sendComment refuses to send while it is 3.
	 */
	private int commentState;// 评论状态，赞为1，踩为0，复合为3
	private AlertView menuSelfAlert;// 评论弹出菜单（自己的评论）
	private AlertView menuOtherAlert;// 评论弹出菜单（其他人的评论）
	/**
	 * Comment whose row was last tapped; read by showMenuAlert, deleteComment and insertRecommend,
	 * and set back to null after a reply prefix is inserted or a delete call finishes.
	 */
	private CommentData recommendData;// 复核的评论
	/**
	 * Recomputed from the input text on every edit; true means the text starts a reply, so no
	 * danmu is placed or sent.
	 */
	private boolean isRecomment; // 是否需要@评论人
	private EmojiIconFragment emojiFragment;// emoji表情
	private boolean isFirstResume = true;
	/**
	 * Set and cleared by the prompt animation's listener so a second send tap does not restart a
	 * running prompt.
	 */
	private boolean isZanCaiAnimRunning;// 赞菜提示动画是否正在运行

	@Override
	public View getContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.note_detail_fragment_layout, null);
		ViewUtils.inject(this, view);
		NoteController.getInstance().addDataNotifier(this);
		UserController.getInstance().addDataNotifier(this);
		// Must run before setCommentInput, because noteItem only exists after the header is
		// injected here.
		setListView(inflater);
		// 初始化数据
		initData();
		// initData must come first: both loads need noteId, and both show the no-data view when it
		// stayed 0.
		getNoteData();
		loadData();
		setCommentInput();
		// 设置刷新方向
		setRefreshFlag(FLAG_UNABLE);
		// Passing null note data records the event without a gameId.
		handleEvent(null, EventHandler.LEVEL_NECESSARY, "note_img_click_show_detail");
		return view;
	}

	// 输入框文件改变--编辑、点击等
	private void setCommentInput() {
		commentInput.requestFocus();
		commentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Entering reply mode drops the danmu editor; otherwise the text is mirrored into
				// the danmu, and the danmu editor opens once the text is non-empty.
				isRecomment = isRecommend(str);
				if (isRecomment) {
					noteItem.exitDanmuMode();// 复核模式不会显示评论弹幕
				}
				else{
					noteItem.setComment(str);// 设置弹幕内容
					if (!TextUtils.isEmpty(str) && !noteItem.isDanmuCommentMode()) {
						noteItem.showDanmuCommentView();
					}
				}
			}

			// True only when the text is longer than the prefix, contains it, and the first space
			// after the prefix is not the very next character. "回复@Tom :hi": prefix at 0, length
			// 3, first space at 6, not 3, so true. "回复@ :x": the space is at 3, so false. With no
			// space after the prefix, indexOf gives -1, which never equals start + 3, so true.
			private boolean isRecommend(String str) {
				if (TextUtils.isEmpty(str) || !str.contains(recommend)
						|| str.length() <= recommend.length()) {
					return false;
				} else {
					int start = str.indexOf(recommend);
					int end = str.indexOf(" ", start);
					if (end == start + recommend.length()) {
						return false;
					}
				}
				return true;
			}
		});
		// Returns false so the EditText still handles the touch itself (focus, cursor). Acting
		// only on ACTION_UP runs the panel changes once per tap.
		commentInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 只处理抬起事件
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideEmoji();
					if (!isRecomment) {
						noteItem.showDanmuCommentView();// 显示评论输入框
					}
				}
				return false;
			}
		});
		// 输入长度监听器
		commentInput.setFilters(new InputFilter[]{new PrireNixInputFilter(140, new PrireNixInputFilter.OnTextLengthChangeListener() {
			@Override
			public void OnTextLengthChange(int oldLen, int newLen) {
			}

			@Override
			public void OnTextToMaxLength() {
				ToastUtils.showFail(R.string.comment_text_to_long);
			}
		})});
		// Tapping the danmu area toggles: in edit mode it closes the editor, emoji panel and
		// keyboard; otherwise it opens the editor at the tap point and shows the keyboard unless
		// the emoji panel is already up.
		noteItem.setDanmuViewClickListener(new DanmuView.OnCilckListenner() {
			// 点击位置的x,y坐标
			@Override
			public void onClick(int x, int y, View view) {
				if (noteItem.isDanmuCommentMode()) {// 如果处于输入模式，则关闭输入模式
					noteItem.exitDanmuMode();
					hideEmoji();
					hideSoftInput();
				} else {// 如果不处于输入模式，则展示输入框
					noteItem.showDanmuCommentView(x, y);// 显示输入框
					if (!isEmojiVisible()) {// 如果emoji没有打开，则显示键盘
						showSoftInput();// 打开输入法
					}
				}
			}
		});
		noteItem.hideMoreIcon();// 隐藏右侧更多界面，评论界面不需要父类的功能
	}

	private void setListView(LayoutInflater inflater) {
		// 添加头部
		View header = inflater.inflate(R.layout.note_detail_header, null);
		// Injects the header's views, noteItem among them, into this fragment's fields.
		ViewUtils.inject(this, header);
		commentListView.addHeaderView(header);
		adapter = new CommentAdapter();
		commentListView.setAdapter(adapter);
		commentListView.setTopOverScrollEnable(false);
		// Each scroll-to-end load uses the current pageNextId, so it appends after the last loaded
		// id.
		commentListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(ImageView imgNoMoreData, TextView tvLoading) {
				loadData();
			}
		});
		// 设置数据监听器
		NoteController.getInstance().addDataNotifier(adapter);
	}

	// 检测是否需要显示赞踩
	private void checkShowZanCai() {
		if (shouldHideZanCai()) {
			zanCaiParent.setVisibility(View.GONE);
		} else {
			zanCaiParent.setVisibility(View.VISIBLE);
		}
	}

	// 是否应该隐藏赞踩设置
	private boolean shouldHideZanCai() {
		return isSelfNote() || isRecomment;
	}

	// 是否为自己的笔记
	private boolean isSelfNote() {
		return AccountManager.getInsatnce().getAccountInfo().isCurrentUser(noteUserId);
	}

	// 初始化数据：解析url
	private void initData() {
		// A missing data URI, a missing data_id or a non-numeric one throws and lands in the
		// catch. noteId then stays 0 and the no-data view is shown. startType replaces the default
		// of type only when parsing got that far.
		try {
			Intent intent = getActivity().getIntent();
			Uri uri = intent.getData();
			// 获取内容id（笔记id）
			String idStr = uri.getQueryParameter("data_id");
			noteId = Long.parseLong(idStr);
			type = uri.getQueryParameter("startType");
		} catch (Exception e) {
			showNoDataView(true);
			Log.i("NoteDetailFragment", "init data failed!", e);
		}
	}

	/**
	 * Resetting the cursor to 0 makes the next comment response replace the list. Load-more stays
	 * off until that first page succeeds.
	 */
	@Override
	public void onRefreshStart() {
		// 重新刷新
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
			// pageNextId is read again in the callback, before it is updated, to decide whether
			// this page is the first (setData) or a later one (addData).
			NoteController.getInstance().getComment(noteId, pageNextId, new OnDataCallback<List<Long>>() {
				@Override
				public void onSuccess(List<Long> data) {
					super.onSuccess(data);
					if (isAttached) {
						if (pageNextId != 0) {
							adapter.addData(data);
						}
						else{
							adapter.setData(data);
							commentListView.setLoadMoreEnable(true);
						}
						// 更新加载状态
						commentListView.setLoadMoreComplete(data.size() == 21, true);
						// 保存下一页id
						pageNextId = data.size() == 0 ? 0 : data.get(data.size() - 1);
					}
				}

				@Override
				public void onFailed(int code, String msg) {
					super.onFailed(code, msg);
					if (isAttached) {
						// On failure load-more is marked complete with a false success flag and
						// re-enabled, so the user can try again.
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
			// Only toggles the no-data view; the note's content is applied in setNoteData through
			// notifyDataChange, not from this callback.
			NoteController.getInstance().getNoteDataAsync(noteId, new OnDataCallback<NoteData>() {
				@Override
				public void onSuccess(NoteData data) {
					super.onSuccess(data);
					if (isAttached) {
						showNoDataView(false);
					}
				}

				@Override
				public void onFailed(int code, String msg) {
					super.onFailed(code, msg);
					if (isAttached) {
						showNoDataView(true);
					}
				}
			});
		} else {
			showNoDataView(true);
		}
	}

	private void setNoteData() {
		if (noteId > 0) {
			// A notification can come before the controller holds the note and its ext info; the
			// null is then left alone until the note arrives.
			noteData = NoteController.getInstance().getNoteData(noteId);
			if (noteData == null) {
				return;
			}
			attacheInfoList = noteData.getNoteAttaches();
			// 显示笔记详情
			noteItem.setData(noteData, false);
			// 保存一些本地数据
			noteUserId = noteData.getExtInfo().getUserId();// 保存发布者id
			// 根据笔记信息，设置赞、踩图标
			commentZanImg.setSelected(noteData.isLike());
			commentCaiImg.setSelected(noteData.isHate());
			// 设置评论状态
			commentState = noteData.getState();
			// 弹幕模式的笔记信息
			noteItem.setDanmuState(noteData.isLike());// 赞踩状态
			noteItem.setImageFullShow();// 设置阅读模式，信息全覆盖图片显示
		}
	}

	@Override
	public void notifyDataChange() {
		// Any change reported by NoteController or UserController re-reads the whole note from the
		// controller cache.
		setNoteData();
	}

	// 评论列表的内容
	class CommentAdapter extends BaseAdapter implements DataNotifier {
		// 评论id集合
		LinkedList<Long> comments = new LinkedList<>();

		// 更新后续页面数据
		public void addData(List<Long> list) {
			comments.addAll(list);
			notifyDataSetChanged();
		}

		// 更新首页数据
		public void setData(List<Long> list) {
			comments.clear();
			comments.addAll(list);
			notifyDataSetChanged();
		}

		// 即时添加的新评论
		public void addFirst(long id) {
			comments.addFirst(id);
			notifyDataSetChanged();
		}

		// 删除评论
		public void remove(long id) {
			// Boxing to Long picks remove(Object) rather than remove(int index); only the first
			// matching id is removed.
			comments.remove(Long.valueOf(id));
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}

		@Override
		public void deleteData(int dataType, long... ids) {
			// 不做处理
		}

		@Override
		public void addData(int dataType, long... ids) {
			// 不做处理
		}

		@Override
		public int getCount() {
			return comments.size();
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
			// Recycled rows are cast to NoteCommentItem, which holds because this adapter only
			// ever creates that view type; the header row is managed by the list view.
			NoteCommentItem item = null;
			if (convertView == null) {
				item = new NoteCommentItem(getActivity());
				convertView = item;
			} else {
				item = (NoteCommentItem) convertView;
			}
			// 根据id获取评论对象
			CommentData data = NoteController.getInstance().getCommentData(comments.get(position));
			item.setData(data);
			// A fresh listener is set on every bind; it reads the tag, so a recycled row always
			// opens the menu for the comment it now shows.
			item.setTag(data);// 设置数据（评论数据）到条目中用于点击获取数据
			// 设置点击事件
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null && v.getTag() instanceof CommentData) {
						recommendData = (CommentData) v.getTag();
						showMenuAlert();// 显示弹出选择菜单
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void deleteData(int dataType, long... ids) {
		// Only TYPE_COMMENT is handled, and only ids[0]. commentIsCurrentNote drops comments that
		// belong to other notes or are not in the controller.
		if (dataType == TYPE_COMMENT) {
			long id = ids[0];
			if (commentIsCurrentNote(id)) {
				adapter.remove(id);
			}
		}
	}

	/**
	 * Same single-id rule as deleteData; a new comment of this note goes to the top of the list.
	 */
	@Override
	public void addData(int dataType, long... ids) {
		if (dataType == TYPE_COMMENT) {
			long id = ids[0];
			if (commentIsCurrentNote(id)) {
				adapter.addFirst(id);
			}
		}
	}

	/**
	 * False when the controller has no such comment, when it has no comment info, or when it
	 * belongs to another note.
	 */
	private boolean commentIsCurrentNote(long id) {
		CommentData commentData = NoteController.getInstance().getCommentData(id);
		return commentData != null && commentData.getCommentInfo() != null
				&& commentData.getCommentInfo().getObjectId() == noteId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Async callbacks in this class read isAttached to skip view work after detach.
		isAttached = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; showGuide itself decides from the login state and a stored flag
		// whether anything appears.
		showGuide();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the same three notifiers added in getContentView and setListView.
		NoteController.getInstance().removeDataNotifier(this);
		UserController.getInstance().removeDataNotifier(this);
		NoteController.getInstance().removeDataNotifier(adapter);
		// 设置值，首页显示引导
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
	 * Returns true when the back press was consumed by closing the emoji panel; otherwise it only
	 * hides the keyboard and returns false so the caller can go on.
	 */
	public boolean onBackPress() {
		boolean result;
		if (!isEmojiVisible()) {
			hideSoftInput();
			result = false;
		} else {
			hideEmoji();
			result = true;
		}
		return result;
	}

	// 点赞事件
	@OnClick(R.id.comment_state_zan_img)
	public void onCommentZanClick(View view) {
		commentZanImg.startAnimation(getAnim());
		// Selects like, clears dislike and sets the danmu to the like look; the choice is sent
		// with the next comment as its mood.
		commentState = 1;
		// 选中赞，取消踩
		commentZanImg.setSelected(true);
		commentCaiImg.setSelected(false);
		noteItem.setDanmuState(true);// 弹幕显示赞状态
	}

	// 点踩操作
	@OnClick(R.id.comment_state_cai_img)
	public void onCommentCaiClick(View view) {
		commentCaiImg.startAnimation(getAnim());
		commentState = 0;
		// 取消赞选中，选中踩
		commentZanImg.setSelected(false);
		commentCaiImg.setSelected(true);
		noteItem.setDanmuState(false);// 弹幕显示踩状态
	}

	// 表情点击操作
	@OnClick(R.id.comment_emoji)
	public void onEmojiClick(View view) {
		// Opening the emoji panel also hides the keyboard so the two never show together.
		if (isEmojiVisible()) {
			hideEmoji();
		} else {
			showEmoji();
			hideSoftInput();
		}
	}

	// 完成评论操作
	@OnClick(R.id.comment_send)
	public void onSendCommentClick(View view) {
		// A guest is sent to login or register; the typed text stays in the input.
		if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			// 打开登陆注册界面
			CommonUtils.openLoginRegisteActiviy(getActivity());
		} else {
			sendComment();
		}
	}

	// 弹出输入法布局
	private void showSoftInput() {
		CommonUtils.showSoftInput(getActivity(), commentInput);
	}

	// 评论操作
	private void sendComment() {
		// 检查评论的状态，若为初始状态，提示选择点赞点踩
		if (commentState == 3) {// 组合
			doCheckState();
		} else {
			// 检查是否有非法输入
			String text = commentInput.getRealText();
			if (TextUtils.isEmpty(text)) {
				ToastUtils.showSuccess(R.string.please_enter_comment);
				return;
			}

			// 防止多次点击
			sendComment.setEnabled(false);

			// 输入为有效输入，开始评论
			String needStr = CommonUtils.encode(text);
			final CommentSendData sendData = new CommentSendData();
			sendData.setContent(needStr);
			sendData.setMood(commentState);
			boolean isCommentMode = !isRecomment;// 若不是伏核，则为评论模式
			sendData.setIsCommentMode(isCommentMode);
			// 获取弹幕
			float[] pos = noteItem.getDanmuPosition();
			if (isCommentMode) {
				sendData.setAxisTime(0L);
				sendData.setAxisX(pos[0]);
				sendData.setAxisY(pos[1]);
				sendData.setAxisDisplay(noteItem.getDanmuDirection());
				handleEvent(noteData, EventHandler.LEVEL_NECESSARY, "publish_comment");
			} else {
				handleEvent(noteData, EventHandler.LEVEL_NECESSARY, "feedback_comment");
			}
			sendData.setObjectId(noteId);
			// 根据封面图片设置评论子对象id
			if (attacheInfoList != null && attacheInfoList.size() != 0) {
				// The first attachment is used as the comment's sub-object.
				sendData.setSubObjectId(attacheInfoList.get(0).getId());
			}
			sendData.setDeviceId(Identify.getIdentify(getActivity()));
			// 注册发送数据
			sendData.regist();
			OnDataCallback<CommentData> onDataCallback = new OnDataCallback<CommentData>() {
				@Override
				public void onSuccess(CommentData data) {
					super.onSuccess(data);
					sendData.unRegist();// 反注册
					if (isAttached) {
						sendComment.setEnabled(true);
						commentInput.setText("");
						// 若是评论模式，则即时添加
						if (sendData.isCommentMode()) {
							noteItem.addDanmu(data);
						}
						noteItem.exitDanmuMode();// 回收弹幕
						hideSoftInput();
					}
				}

				@Override
				public void onFailed(int code, String msg) {
					super.onFailed(code, msg);
					sendData.unRegist();// 反注册
					if (isAttached) {
						sendComment.setEnabled(true);
					}
				}
			};
			String action = getControllerAction(NoteController.class, "sendComment", sendData, onDataCallback);
			ActionUtils.runAction(getActivity(), action);

		}

	}

	// 执行检查早踩状态
	private void doCheckState() {
		// Ignoring taps while the prompt runs keeps it from restarting mid-fade.
		if (!isZanCaiAnimRunning) {
			// 运行动画
			if (zanCaiPromptAnim == null) {
				initZancaiPromptAnim();
			}
			zanCaiPrompt.startAnimation(zanCaiPromptAnim);
		}
	}

	private void initZancaiPromptAnim() {
		// Fades 0 to 1 over 2000 ms, then repeats once in reverse, a 4000 ms fade in and out. The
		// listener shows the view only while it runs.
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(2000);
		anim.setRepeatCount(1);
		anim.setRepeatMode(AlphaAnimation.REVERSE);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				zanCaiPrompt.setVisibility(View.VISIBLE);
				isZanCaiAnimRunning = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				zanCaiPrompt.setVisibility(View.GONE);
				isZanCaiAnimRunning = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		zanCaiPromptAnim = anim;
	}

	// 获取控制器动作uri
	private String getControllerAction(Class clazz, String method, CommentSendData data, OnDataCallback onDataCallback) {
		// The action URI carries the controller class name, the method name and the map of keys
		// built below.
		return ControllerAction.getActionUri(clazz.getName(), method, getControllerMap(data, onDataCallback));
	}

	// 获取控制器参数集合
	private Map<String, String> getControllerMap(CommentSendData data, OnDataCallback onDataCallback) {
		Map<String, String> map = new HashMap<>();
		map.put("obj", data.getConfigKey());
		map.put("callback", onDataCallback.getConfigKey());
		return map;
	}

	private Animation getAnim() {
		// Loads a new instance on every click.
		return AnimationUtils.loadAnimation(getActivity(), R.anim.zan_anim);
	}

	public void hideSoftInput() {
		CommonUtils.hideSoftInput(getActivity(), commentInput);
	}

	// 显示表情栏
	private void showEmoji() {
		// The emoji fragment is added once and kept, so later opens only change visibility.
		if (emojiFragment == null) {
			addEmoji();
		}
		// The panel appears 200 ms later, after onEmojiClick has already asked for the keyboard to
		// hide.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				emojiRoot.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	// 添加emoji表情
	private void addEmoji() {
		emojiFragment = new EmojiIconFragment();
		getChildFragmentManager().beginTransaction().add(R.id.emoji_root, emojiFragment).commit();
	}

	// 隐藏表情栏
	private void hideEmoji() {
		emojiRoot.setVisibility(View.GONE);
	}

	// 表情栏是否显示
	private boolean isEmojiVisible() {
		return emojiRoot.getVisibility() == View.VISIBLE;
	}

	private void showMenuAlert() {
		UserExtInfo extInfo = recommendData.getExtInfo();
		// The author of the tapped comment picks the menu: own comments get delete, others get
		// reply.
		if (AccountManager.getInsatnce().isSelf(extInfo.getUserId())) {
			showSelfAlert();
		} else {
			showOtherAlert();
		}
	}

	private void showSelfAlert() {
		// Built once and reused. The item callback treats -1 as cancel and any other position as
		// delete; the extra delete view also deletes and then dismisses.
		if (menuSelfAlert == null) {
			menuSelfAlert = new AlertView(null, null, getString(R.string.cancel),
					null, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
				@Override
				public void onItemClick(Object o, int position) {
					if (position == -1) {
						menuSelfAlert.dismiss();
					} else {
						deleteComment();
					}
				}
			});
			TextView tvDelete = getTextView(Color.parseColor("#CD2626"), R.string.delete);
			menuSelfAlert.addExtView(tvDelete);
			menuSelfAlert.setClickCancelable(true);
			menuSelfAlert.setClickCancelable(true);

			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除评论
					deleteComment();

					menuSelfAlert.dismiss();
				}
			});
		}
		menuSelfAlert.show();
		// Closing the keyboard and emoji panel keeps them from showing behind the menu.
		hideSoftInput();
		hideEmoji();// 打开菜单时，关闭表情栏
	}

	// 生成弹出菜单项
	private TextView getTextView(int textColor, int string) {
		TextView textView = new TextView(getActivity());
		textView.setText(string);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		// Row height comes from a dimension resource; AbsListView layout params are used for the
		// menu's extra view.
		int height = getResources().getDimensionPixelSize(R.dimen.comment_recomment_menu_item_height);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				height);
		textView.setLayoutParams(lp);
		return textView;
	}

	// 删除评论
	private void deleteComment() {
		// Checks run in order: login, a selected comment, then network; only when all pass does a
		// progress toast show and the request go out.
		if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			CommonUtils.openLoginRegisteActiviy(getActivity());
		}
		else if (recommendData == null) {
			ToastUtils.showFail(R.string.data_error);
		} else if (!CommonUtils.isNetworkCanUse(getActivity())) {
			ToastUtils.showFail(R.string.network_instability);
		} else {
			ToastUtils.showProgress();
			long id = recommendData.getCommentInfo().getCommentId();
			OnDataCallback<CommonBean> onDataCallback = new OnDataCallback<CommonBean>() {
				@Override
				public void onSuccess(CommonBean data) {
					super.onSuccess(data);
					if (isAttached) {
						// The danmu is removed only while attached; recommendData is cleared in
						// both callbacks either way.
						noteItem.deleteDanmu(recommendData);
					}
					recommendData = null;
				}

				@Override
				public void onFailed(int code, String msg) {
					super.onFailed(code, msg);
					recommendData = null;
				}
			};
			Map<String, String> map = new HashMap<>();
			map.put("id", String.valueOf(id));
			map.put("callback", onDataCallback.getConfigKey());
			String action = ControllerAction.getActionUri(NoteController.class.getName(), "deleteComment", map);
			ActionUtils.runAction(getActivity(), action);
		}
	}

	private void showOtherAlert() {
		if (menuOtherAlert == null) {
			menuOtherAlert = new AlertView(null, null, getString(R.string.cancel),
					null, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
				@Override
				public void onItemClick(Object o, int position) {
					if (position == -1) {
						menuOtherAlert.dismiss();
					} else {
						// Any position other than -1 starts a reply to the tapped comment.
						recommentComment();
					}
				}
			});
			TextView tvDelete = getTextView(Color.parseColor("#474747"), R.string.recomment);
			menuOtherAlert.addExtView(tvDelete);
			menuOtherAlert.setClickCancelable(true);
			menuOtherAlert.setClickCancelable(true);
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 回复评论
					recommentComment();
					menuOtherAlert.dismiss();
				}
			});
		}
		menuOtherAlert.show();
		hideSoftInput();
		hideEmoji();
	}

	// 反馈评论（复核评论）
	private void recommentComment() {
		// insertRecommend reads recommendData, so it has to run before the field is cleared.
		noteItem.exitDanmuMode();// 回收弹幕
		insertRecommend();// 插入推荐格式
		addAts();// 添加提醒
		showSoftInput();
		recommendData = null;
	}

	// 插入推荐格式(回复@XXX :)
	private void insertRecommend() {
		// 设置标记
		Editable editable = commentInput.getEditableText();
		// getSelectionStart gives -1 with no selection, so the prefix then goes at the start.
		int index = commentInput.getSelectionStart();
		if (index < 0) {
			index = 0;
		}
		// Inserting "回复@" + nickname + " :" fires afterTextChanged, which sets isRecomment to true
		// because the character after the prefix is not a space. With an empty nickname the next
		// character would be the space, so isRecomment stays false.
		String needInsert = recommend + recommendData.getExtInfo().getDecodeNickName() + " :";
		editable.insert(index, needInsert);
	}

	private void addAts() {
	}

	/**
	 * Shared by isRecommend and insertRecommend; both must use the same prefix for reply mode to
	 * be detected.
	 */
	private String recommend = "回复@";

	private String type = "img";

	// 事件记录
	private void handleEvent(NoteData noteData, int level, String type) {
		Map<String, Object> data = null;
		if (noteData != null && noteData.getNoteInfo() != null) {
			data = new HashMap<>();
			data.put("gameId", noteData.getGame().getGameId());
		}
		EventHandler.instance.handleEvent(level, type, data);
	}

	@ViewInject(R.id.high_light_view)
	private View highLightView;

	// 显示引导
	private void showGuide() {
		// 检测是否为登录用户，以及是否需要显示引导
		if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()
				&& PreferenceUtils.getNoteDetailGuideShow(getActivity())) {
			// The 300 ms delay lets the views get their on-screen positions. The isAttached check
			// covers a detach during that wait.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAttached) return;
					// 保存引导已显示
					PreferenceUtils.setNoteDetailGuideShow(getActivity(), false);

					// 展示引导
					// 1.计算高亮在位置
					float ratio = getResources().getDisplayMetrics().density;
					Rect highLightRect = new Rect();
					highLightView.getGlobalVisibleRect(highLightRect);
					// 2.计算提示图位置
					Bitmap tip = BitmapFactory.decodeResource(getResources(), R.drawable.guide_fs);
					Rect tipPos = new Rect();
					int bmpH = tip.getHeight();
					// The tip sits just above the highlight: 10 dp in from the left, 10 dp in from
					// the highlight's right edge, its top one bitmap height above the highlight
					// and its bottom 5 dp above it. With density 2, highlight top 1500 and bitmap
					// height 200, that gives top 1300, bottom 1490 and left 20.
					tipPos.left = (int)(10 * ratio);
					tipPos.top = highLightRect.top - bmpH;
					tipPos.right = highLightRect.right - (int)(10 * ratio);
					tipPos.bottom = highLightRect.top - (int) (5 * ratio);
					// 3.添加关闭按钮位置
					Bitmap closeBtn = BitmapFactory.decodeResource(getResources(), R.drawable.yd_know_btn);
					Rect close = GuideProcessControllor.getCloseRect(getActivity(), closeBtn);
					GuideWindow guideWindow = new GuideWindow(getActivity(), tip, tipPos, closeBtn, close, highLightRect);
					guideWindow.setTouchOutsideDismiss(true);
					guideWindow.setHighLightStyle(0);
					guideWindow.setRoundRadius(new int[]{0});
					// 4.添加弹幕示例
					Bitmap dmTip = BitmapFactory.decodeResource(getResources(), R.drawable.guide_dm);
					Rect danmuPos = noteItem.getDanmuGlobalVisibleRect();
					Rect dmRect = new Rect();
					// The danmu example starts 20 dp below the danmu area's top, 20 dp in from
					// both sides, and is as tall as its bitmap.
					dmRect.top = danmuPos.top + (int) (20 * ratio);
					dmRect.left = (int) (20 * ratio);
					dmRect.right = danmuPos.right - (int) (20 * ratio);
					dmRect.bottom = dmRect.top + dmTip.getHeight();
					guideWindow.setExtraTips(new Bitmap[]{dmTip}, new Rect[]{dmRect});
					guideWindow.setOnDismissListener(new GuideWindow.OnDismissListener() {
						@Override
						public void onDismiss(boolean clickHighLight, boolean clickClose, int pos) {
						}
					});
					guideWindow.show();

				}
			}, 300);
		}
	}
}
