/*
 * Shows user comments as fading bubbles placed at stored fractional positions over the view, and
 * lets the user drag a draft bubble to pick a position for a new comment. A Handler tick every
 * delay ms takes the head of showList and fills a pooled child view in setDanmu. onLayout then
 * positions that view in layoutAndShow and fades it in. Once the running count reaches totleDanmu,
 * the oldest bubble fades out and its view goes back to the pool. Comments cycle between the
 * buffers showList and storageList, which swap when showList empties, and new pages are appended
 * from CommentCache or the server. showCommentView(int, int) enters comment mode, which shows a
 * mask and a draggable commentView whose position getPosition and getDirection read back.
 */
package com.valrono.prirenix.view.danmu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.comment.CommentBean;
import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.database.core.CoreCache;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DanmuView extends RelativeLayout {
	private static final String TAG = DanmuView.class.getSimpleName();

	/**
	 * Drives the display loop; message 0 is the only message used, and its presence is checked to
	 * keep a single tick chain.
	 */
	private MyHandler myHandler;
	/**
	 * Pool of totleCount + 1 inflated bubble views, also the order in which free views are handed
	 * out, since a faded view is moved to its end.
	 */
	private LinkedList<View> danmuList = new LinkedList<View>();
	/**
	 * Bubbles on screen, newest first; runningComment holds their comments in the same order, and
	 * fadeOut removes the last of each together.
	 */
	private LinkedList<View> runningDanmu = new LinkedList<View>();
	/**
	 * Two comment buffers whose roles swap in runOneDanmu: showList is drained from its head, and
	 * each shown comment is appended to storageList, so comments repeat in a cycle.
	 */
	private LinkedList<CommentData>[] commentList = new LinkedList[] {
			new LinkedList<CommentData>(), new LinkedList<CommentData>() };
	private LinkedList<CommentData> showList = commentList[0];
	private LinkedList<CommentData> storageList = commentList[1];
	private LinkedList<CommentData> runningComment = new LinkedList<CommentData>();

	/**
	 * Milliseconds between ticks of MyHandler.
	 */
	private long delay = 1500;
	private int photoSize = 80;
	private View commentView;
	private boolean isDanmuRunning = false;

	private View maskView;

	/**
	 * Cap on bubbles kept on screen, derived by setTotleDanmu; dismissDanmu sets it to 0.
	 */
	private int totleDanmu;
	private int totleCount = 10;

	private HttpUtils httpUtils = new HttpUtils(3000);

	/**
	 * Next page to load from CommentCache or the server; advanced only after a page arrives, reset
	 * to 1 when the note changes.
	 */
	private int pageNo = 1;
	private int pageSize = 20;

	/**
	 * Cleared when the server returns no comments, a success value other than "1", or fails, which
	 * ends paging until a later start, restart or note change sets it again.
	 */
	private boolean hasNewData = true;
	private boolean isCommentMode = false;

	private long noteId;

	private static final int DISLIKE = 0;
	private static final int LIKE = 1;

	private int headResId = R.drawable.default_icon;
	/**
	 * ARGB colour of the mask: black with alpha 0x6f.
	 */
	private int maskBg = 0x6f000000;
	private boolean isStarted = false;
	private static final String RIGHT = "right";
	private static final String LEFT = "left";

	/**
	 * Set by clearDanmu so a bubble still pending in onLayout is placed but not animated; the next
	 * tick resets it.
	 */
	private boolean isCleared = false;
	private int tbPadding;
	private int lrPadding;
	/**
	 * False while a page load is in flight, so runOneDanmu does not request the same page twice.
	 */
	private boolean shoudRequestData = true;

	private long animDuration = 1000;
	private long animOffset = 1500;
	private long animInDuration = 500;

	/**
	 * Hand-off from setDanmu to onLayout: the filled view and its comment wait here until the next
	 * layout pass positions them.
	 */
	private List<View> currentDanmuList = new ArrayList<View>();
	private List<CommentData> currentDataList = new ArrayList<CommentData>();
	private CommentData currentCommentData;
	private View currentDanmu;

	private boolean isMeasured;
	private boolean isLayouted;
	private int downX;
	private int downY;
	private boolean isMoved = false;
	/**
	 * True while a finger that went down inside commentView is held; it blocks parent interception
	 * and keeps faded views from being reset in MyAnimListener.
	 */
	private boolean flag = false;
	/**
	 * Requested position for commentView, or -1 once showCommentView has used it.
	 */
	private int commentViewX = -1;
	private int commentViewY = -1;
	private boolean isCommentViewShown;
	/**
	 * Last touch position clamped to the view, passed to the click listener.
	 */
	private int x;
	private int y;

	private OnCilckListenner onCilckListenner;

	public DanmuView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public DanmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DanmuView(Context context) {
		super(context);
		init();
	}

	/**
	 * 更改弹幕的显示间隔
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * 更改noteId
	 */
	public void setNoteId(long noteId) {
		if (this.noteId != noteId) {
			Log.i(TAG, "setNoteId" + noteId);
			this.noteId = noteId;
			pageNo = 1;
			clearDanmu();
			hasNewData = true;
			shoudRequestData = true;
		}
	}

	/**
	 * 开启弹幕
	 */
	public void startDanmu() {
		Log.i(TAG, "===danmu start===" + noteId);
		if (!isDanmuRunning) {
			isStarted = true;
			isDanmuRunning = true;
			hasNewData = true;
			if (!myHandler.hasMessages(0)) {
				myHandler.sendEmptyMessageDelayed(0, getDelay());
			}
		}
	}

	/**
	 * Resumes only after startDanmu has run and the view was stopped; the cap is recomputed
	 * because dismissDanmu set it to 0.
	 */
	public void reStart() {
		Log.i(TAG, "=== restart ===" + noteId);
		if (isStarted && !isDanmuRunning) {
			isDanmuRunning = true;
			hasNewData = true;
			setTotleDanmu();
			if (!myHandler.hasMessages(0)) {
				myHandler.sendEmptyMessageDelayed(0, getDelay());
			}
		}
	}

	/**
	 * 停止弹幕
	 */
	public void stopDanmu() {
		Log.i(TAG, "=====danmu stop===="+noteId);
		isDanmuRunning = false;
		dismissDanmu();
	}

	/**
	 * Hides every child, including the mask and draft bubble, and forgets running bubbles, but
	 * keeps both comment buffers so a restart continues the cycle.
	 */
	private void dismissDanmu() {
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View danmu =getChildAt(i);
			danmu.clearAnimation();
			danmu.setVisibility(View.INVISIBLE);
		}
		runningDanmu.clear();
		currentDanmu = null;
		totleDanmu = 0;
		currentCommentData = null;
	}

	/**
	 * Unlike dismissDanmu, also empties both comment buffers and sets isCleared.
	 */
	private void clearDanmu() {
		Log.i(TAG, "====clearDanmu=====");
		isCleared = true;
		runningDanmu.clear();
		commentList[0].clear();
		commentList[1].clear();
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View danmu =getChildAt(i);
			danmu.clearAnimation();
			danmu.setVisibility(View.INVISIBLE);
		}
		currentDanmu = null;
	}

	private void init() {

		if (myHandler == null) {
			myHandler = new MyHandler();
		}
		prepare();
	}

	/**
	 * Builds the child views in order: the bubble pool, then the mask, then commentView, so the
	 * mask draws above bubbles and commentView above the mask. Each bubble keeps its child views
	 * in a ViewHolder tag holding a normal and an opposite icon/text pair, of which only one is
	 * shown.
	 */
	private void prepare() {

		if (danmuList.size() < totleCount + 1) {
			danmuList.clear();
			for (int i = 0; i < totleCount + 1; i++) {
				View danmu = View.inflate(getContext(), R.layout.danmu_item,
						null);
				ViewHolder holder = new ViewHolder();
				holder.icon_normal = (CustomShapeImageView) danmu
						.findViewById(R.id.danmu_icon_normal);
				holder.content_normal = (TextView) danmu
						.findViewById(R.id.danmu_content_normal);

				holder.icon_opposite = (CustomShapeImageView) danmu
						.findViewById(R.id.danmu_icon_opposite);
				holder.content_opposite = (TextView) danmu
						.findViewById(R.id.danmu_content_opposite);
				danmu.setTag(holder);
				danmu.setVisibility(INVISIBLE);
				danmuList.add(danmu);
				addView(danmu);
			}
		}

		if (maskView == null) {
			if (maskView == null) {
				maskView = new View(getContext());
			}
			RelativeLayout.LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			maskView.setLayoutParams(params);
			maskView.setBackgroundColor(maskBg);
			maskView.setVisibility(INVISIBLE);
			addView(maskView);
		}

		if (commentView == null) {
			commentView = View.inflate(getContext(), R.layout.danmu_item, null);
			ViewHolder holder = new ViewHolder();
			holder.icon_normal = (CustomShapeImageView) commentView
					.findViewById(R.id.danmu_icon_normal);
			holder.content_normal = (TextView) commentView
					.findViewById(R.id.danmu_content_normal);

			holder.icon_opposite = (CustomShapeImageView) commentView
					.findViewById(R.id.danmu_icon_opposite);
			holder.content_opposite = (TextView) commentView
					.findViewById(R.id.danmu_content_opposite);
			commentView.setTag(holder);
			commentView.setVisibility(INVISIBLE);
			holder.icon_normal.setImageResource(headResId);
			holder.icon_opposite.setImageResource(headResId);
			setNormal(holder);
			// Loads the signed-in user's avatar into the draft bubble; without cached extra info
			// it keeps headResId.
			UserExtInfo userExtInfo = CoreCache.getInstance(getContext())
					.getUserExt(
							AccountManager.getInsatnce().getAccountInfo()
									.getUserId());
			if (userExtInfo != null) {
				String bucket = userExtInfo.getBucket();
				String headPhoto = userExtInfo.getHeadPhoto();
				headPhoto = CommonUtils.getScaleCircleAvatarUrl(bucket,
						headPhoto, photoSize);
				holder.icon_normal
						.setOnlyDrawBorder(CommonUtils.isHttpUrl(headPhoto) ? false
								: true);
				holder.icon_opposite
						.setOnlyDrawBorder(CommonUtils.isHttpUrl(headPhoto) ? false
								: true);
				loadImage(holder.icon_normal, headPhoto);
				loadImage(holder.icon_opposite, headPhoto);
			}
			addView(commentView);
		}
	}

	/**
	 * Empty or null URLs are skipped, leaving the view's current image.
	 */
	private void loadImage(View view, String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageGetter.fetchBitmap(getContext(), view, url);
		}
	}

	private long getDelay() {
		return delay;
	}

	private void showOneDanmu() {
		View danmu = getUseableDanmu();
		if (danmu != null) {
			runOneDanmu(danmu);
		}
	}

	/**
	 * Outside comment mode, searches the pool only from the highest index of a running view
	 * onward. Example: with running views at indices 2 and 5 of 11, num is 5 and index 6 is
	 * returned; if index 10 is running, null is returned and that tick shows nothing. In comment
	 * mode the first free view in the pool is taken.
	 */
	private View getUseableDanmu() {
		View view;
		if (!isCommentMode) {
			int num = 0;
			for (int i = 0; i < danmuList.size(); i++) {
				if (runningDanmu.contains(danmuList.get(i)))
					if (i > num) {
						num = i;
					}
			}
			for (int k = num; k < danmuList.size(); k++) {
				view = danmuList.get(k);
				if (!runningDanmu.contains(view)) {
					return view;
				}
			}
		} else {
			Iterator<View> iterator = danmuList.iterator();
			while (iterator.hasNext()) {
				view = iterator.next();
				if (!runningDanmu.contains(view)) {
					return view;
				}
			}
		}

		return null;
	}

	/**
	 * Loads the next page for noteId, first from CommentCache and only on a cache miss from the
	 * server; cached pages are appended to storageList at once. The cap is computed after the
	 * first page because setTotleDanmu depends on the list sizes.
	 */
	private void requestData() {
		Log.i(TAG, "=======requestData======" + hasNewData + "========="+noteId);
		if (hasNewData) {
			// Blocks further requests until this page arrives; the cache branch reopens them right
			// away.
			shoudRequestData = false;
			List<CommentData> commentList = CommentCache.getDataFromCache(
					noteId, pageNo);
			if (commentList != null) {
				Log.i(TAG, "===commentList==" + commentList.size());
				int len = commentList.size();
				for (int i = 0; i < len; i++) {
					storageList.addLast(commentList.get(i));
				}
				if (pageNo == 1) {
					setTotleDanmu();
				}
				pageNo++;
				shoudRequestData = true;
			} else {
				getDataFromServer();
			}
		}

	}

	/**
	 * Requests page pageNo of pageSize comments asynchronously; the callback appends to whichever
	 * list is storageList at that time.
	 */
	private void getDataFromServer() {
		if (hasNewData && noteId != 0) {
			// Captured so a response that arrives after setNoteId switched notes is dropped.
			final long requestNoteId = noteId;
			httpUtils.send(HttpRequest.HttpMethod.GET,
					CommonUrl.getCommentsById(noteId, 1, pageNo, pageSize),
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo.statusCode == 200
									&& requestNoteId == noteId) {
								Log.i(TAG, responseInfo.result);
								CommentBean commentBean = null;
								// A body that cannot be parsed leaves commentBean null, and the
								// response is ignored without changing any flag.
								try {
									commentBean = JSON.parseObject(
											responseInfo.result,
											CommentBean.class);
								} catch (Exception e) {
								}

								if (commentBean != null) {
									if ("1".equals(commentBean.getSuccess())) {
										Log.i(TAG,
												"====requestData===========success====="
														+ commentBean
																.toString());
										if (commentBean == null
												|| commentBean.getData().getComments() == null
												|| commentBean.getData().getComments()
														.size() == 0) {
											hasNewData = false;
										} else {
											List<CommentData> list = BeanUtils
													.getCommentData(commentBean);
											Iterator<CommentData> iterator = list
													.iterator();
											while (iterator.hasNext()) {
												CommentData commentData = iterator
														.next();
												CommentInfo commentInfo = commentData
														.getCommentInfo();
												UserExtInfo userExtInfo = commentData
														.getExtInfo();
												// Drops comments lacking info or author data or with
												// a negative axis, since setDanmu reads the author's
												// photo and layoutAndShow uses the axes as
												// fractions.
												if (commentInfo == null
														|| userExtInfo == null
														|| commentInfo
																.getAxisX() < 0
														|| commentInfo
																.getAxisY() < 0) {
													iterator.remove();
												}
											}

											for (int i = 0; i < list.size(); i++) {
												storageList.addLast(list.get(i));
											}
											// The filtered page is cached under its page number so
											// requestData can reload it without the server.
											CommentCache.putToCache(list,
													noteId, pageNo);
											if (pageNo == 1) {
												setTotleDanmu();
											}
											shoudRequestData = true;
											pageNo++;
										}
									} else {
										hasNewData = false;
									}
								}

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							hasNewData = false;
						}
					});
		}
	}

	/**
	 * Caps on-screen bubbles at one less than the stored comment count, at most totleCount - 1,
	 * and never below 0. Example: 25 comments give 9, 4 give 3, 0 or 1 give 0.
	 */
	private void setTotleDanmu() {
		int count = storageList.size() + showList.size();
		totleDanmu = count > totleCount ? totleCount - 1 : count - 1;
		if (totleDanmu < 0) {
			totleDanmu = 0;
		}
	}

	/**
	 * When showList is empty the buffers swap and this tick shows nothing; otherwise the head
	 * comment is filled into the view but stays in showList until layoutAndShow moves it.
	 */
	private void runOneDanmu(View danmu) {
		if (showList == null || showList.size() == 0) {
			LinkedList<CommentData> tempList = showList;
			showList = storageList;
			storageList = tempList;
			// A page is requested only at a swap, that is once per pass over the loaded comments.
			if (shoudRequestData && hasNewData) {
				requestData();
			}
		} else {
			CommentData commentData = showList.get(0);
			setDanmu(commentData, danmu);
		}
	}

	/**
	 * Fills a pool view with the comment text and avatar and queues it for onLayout. An axis
	 * display of RIGHT uses the normal pair, anything else the opposite pair, matching
	 * getDirection.
	 */
	private void setDanmu(CommentData commentData, View danmu) {
		CommentInfo commentInfo = commentData.getCommentInfo();
		ViewHolder holder = (ViewHolder) danmu.getTag();
		UserExtInfo userExtInfo = commentData.getExtInfo();
		String content = CommonUtils.decode(commentInfo.getContent());
		String headPhoto = null;

		if (userExtInfo != null) {
			headPhoto = CommonUtils.getScaleCircleAvatarUrl(
					userExtInfo.getBucket(), userExtInfo.getHeadPhoto(),
					photoSize);
		}

		// Setting layout params requests a layout, which is what brings onLayout to place this
		// view.
		LayoutParams params = (LayoutParams) danmu.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = getHeight() / 2;
		danmu.setLayoutParams(params);

		if (RIGHT.equals(commentInfo.getAxisDisplay())) {
			setNormal(holder);
			holder.content_normal.setText(content);
			// The default image is set before loading, so it stays when the avatar URL is empty.
			holder.icon_normal.setImageResource(headResId);
			holder.icon_normal
					.setOnlyDrawBorder(CommonUtils.isHttpUrl(userExtInfo
							.getHeadPhoto()) ? false : true);
			loadImage(holder.icon_normal, headPhoto);
		} else {
			setOpposite(holder);
			holder.icon_opposite.setImageResource(headResId);
			holder.content_opposite.setText(content);
			holder.icon_opposite
					.setOnlyDrawBorder(CommonUtils.isHttpUrl(userExtInfo
							.getHeadPhoto()) ? false : true);
			loadImage(holder.icon_opposite, headPhoto);
		}
		currentDanmuList.add(danmu);
		currentDataList.add(commentData);
	}

	/**
	 * RelativeLayout's own placement is not run; children keep the bounds last given them by
	 * layout() calls made here. Only the first pending bubble is placed and both hand-off lists
	 * are cleared, so at most one bubble starts per pass. The mask is laid out before the comment
	 * view because showCommentView resets commentViewX/Y, which layoutMaskView checks.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (currentDanmuList != null && currentDataList != null
				&& currentDataList.size() != 0 && currentDanmuList.size() != 0) {
			layoutAndShow(currentDataList.get(0), currentDanmuList.get(0));
			currentDataList.clear();
			currentDanmuList.clear();
		}
		layoutMaskView();
		layoutCommentView();
	}

	private void layoutCommentView() {
		if (isCommentMode) {
			if (!isCommentViewShown) {
				showCommentView();
			} else {
				reLayoutCommentView();
			}
		}
	}

	/**
	 * Keeps the draft bubble at its stored margins, pulled back inside the right and bottom edges
	 * if it no longer fits.
	 */
	private void reLayoutCommentView() {
		LayoutParams params = (LayoutParams) commentView.getLayoutParams();
		int left = params.leftMargin;
		int top = params.topMargin;
		int right = left + commentView.getMeasuredWidth();
		int bottom = top + commentView.getMeasuredHeight();
		if (right > getWidth()) {
			right = getWidth();
			left = right - commentView.getWidth();
		}

		if (bottom > getHeight()) {
			bottom = getHeight();
			top = bottom - commentView.getHeight();
		}
		commentView.layout(left, top, right, bottom);
	}

	/**
	 * Shows the mask only while a requested position with both coordinates above 0 is still
	 * pending, that is on the layout pass that first shows commentView.
	 */
	private void layoutMaskView() {
		if (isCommentMode && maskView != null && commentViewX > 0
				&& commentViewY > 0) {
			maskView.layout(0, 0, getWidth(), getHeight());
			maskView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Positions a bubble from its comment's fractional axes, clamped inside the view, and caches
	 * the bounds on the comment so later cycles reuse them. Example: width 1080 and axisX 0.25
	 * give l = 270; a 400 px wide bubble at l = 800 is moved to l = 680.
	 */
	private void layoutAndShow(CommentData commentData, View danmu) {
		CommentInfo commentInfo = commentData.getCommentInfo();
		int l, t, r, b;
		if (commentData.isLayouted()) {
			l = commentData.getL();
			t = commentData.getT();
			r = commentData.getR();
			b = commentData.getB();
		} else {
			float axisX = commentInfo.getAxisX();
			float axisY = commentInfo.getAxisY();
			l = (int) (getWidth() * axisX + 0.5);
			r = (l + danmu.getMeasuredWidth());
			t = (int) (getHeight() * axisY + 0.5);
			b = (t + danmu.getMeasuredHeight());
			if (l < 0) {
				l = 0;
				r = l + danmu.getMeasuredHeight();
			}

			if (danmu.getMeasuredWidth() + l > getWidth()) {
				l = getWidth() - danmu.getMeasuredWidth();
				r = l + danmu.getMeasuredWidth();
			}

			if (t < 0) {
				t = 0;
				b = t + danmu.getMeasuredHeight();
			}

			if (t > getHeight() - danmu.getMeasuredHeight()) {
				t = getHeight() - danmu.getMeasuredHeight();
				b = t + danmu.getMeasuredHeight();
			}

			commentData.setL(l);
			commentData.setT(t);
			commentData.setR(r);
			commentData.setB(b);
			commentData.setIsLayouted(true);
		}

		danmu.layout(l, t, r, b);
		// When the cap is reached the oldest bubble fades out before the new one is counted.
		if (!isCleared) {
			if (runningDanmu.size() >= totleDanmu) {
				fadeOut();
			}
			setNew(danmu, commentData.getCommentInfo().getMood());
			// A comment equal to the newest shown one is not shown again; it then stays at the
			// head of showList and is retried next tick. Showing moves the comment from showList's
			// head to storageList's tail, which is what cycles comments.
			if (!commentData.equals(currentCommentData)
					&& runningDanmu.size() <= totleDanmu) {
				showView(danmu);
				runningComment.addFirst(commentData);
				currentCommentData = commentData;
				if (showList != null && showList.size() != 0) {
					storageList.addLast(showList.removeFirst());
				}
				runningDanmu.addFirst(danmu);
			}
		}
	}

	private void showView(View danmu) {
		Animation animation = getShowAnim();
		danmu.startAnimation(animation);
		currentDanmu = danmu;
	}

	private Animation getShowAnim() {
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(animInDuration);
		animation.setFillAfter(true);
		animation.setStartOffset(0);
		return animation;
	}

	/**
	 * Mood 0 gives the danmu_cai background and 1 gives danmu_zan; other values keep whatever
	 * background the recycled view had.
	 */
	private void setNew(View danmu, int mood) {
		ViewHolder holder = (ViewHolder) danmu.getTag();
		if (holder != null) {
			if (mood == DISLIKE) {
				holder.content_normal.setBackgroundResource(R.drawable.danmu_cai);
				holder.content_opposite.setBackgroundResource(R.drawable.danmu_cai);
			} else if (LIKE == mood) {
				holder.content_normal.setBackgroundResource(R.drawable.danmu_zan);
				holder.content_opposite.setBackgroundResource(R.drawable.danmu_zan);
			}
		}
	}

	/**
	 * Removes the oldest running bubble and its comment from the tracking lists at once and fades
	 * the view to transparent; the listener finishes recycling when the fade ends.
	 */
	private void fadeOut() {
		if (runningDanmu.size() != 0 && runningComment.size() != 0) {
			View view = runningDanmu.removeLast();
			CommentData commentData = runningComment.removeLast();
			if (view != null) {
				Animation animation = getDismissAnim();
				MyAnimListener listener = new MyAnimListener(view, commentData);
				animation.setAnimationListener(listener);
				view.startAnimation(animation);
			}
		}
	}

	private Animation getAnim() {
		Animation animation = new AlphaAnimation(1, 0.5f);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		animation.setStartOffset(animOffset);
		return animation;
	}

	private Animation getDismissAnim() {
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		animation.setStartOffset(0);
		return animation;
	}

	/**
	 * Child views of one bubble: a normal and an opposite icon/text pair, switched by setNormal
	 * and setOpposite.
	 */
	static class ViewHolder {
		CustomShapeImageView icon_normal;
		TextView content_normal;
		CustomShapeImageView icon_opposite;
		TextView content_opposite;
	}

	/**
	 * Sets the draft bubble's background: danmu_zan for true, danmu_cai for false, the same
	 * drawables setNew uses for moods 1 and 0.
	 */
	public void setPraise(boolean isPraise) {
		ViewHolder holder = (ViewHolder) commentView.getTag();
		if (isPraise) {
			holder.content_normal
					.setBackgroundResource(R.drawable.danmu_zan);
			holder.content_opposite
					.setBackgroundResource(R.drawable.danmu_zan);
		} else {
			holder.content_normal
					.setBackgroundResource(R.drawable.danmu_cai);
			holder.content_opposite
					.setBackgroundResource(R.drawable.danmu_cai);
		}
	}

	private class MyAnimListener implements Animation.AnimationListener {
		private View view;
		private CommentData commentData;

		public MyAnimListener(View itemView, CommentData commentData) {
			this.view = itemView;
			this.commentData = commentData;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Skipped while the user holds the draft bubble; the faded view is then neither reset
			// nor moved.
			if (!flag) {
				resetView(view);
				view.clearAnimation();
				runningDanmu.remove(view);
				runningComment.remove(commentData);
				// Clearing the newest comment lets the same comment be shown again.
				currentCommentData = null;
				if (!isCommentMode) {
					// Moving the view to the end of danmuList and of the child order sends it to
					// the back of the pool and draws it above other bubbles; the mask and
					// commentView are re-added after it so they stay above every bubble.
					try{
						danmuList.remove(view);
						removeView(view);
						danmuList.add(view);
						addView(view);
						removeView(maskView);
						addView(maskView);
						removeView(commentView);
						addView(commentView);
					} catch(Exception e){
						e.printStackTrace();
					}
					
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Hides a bubble and empties both text views; used for recycled bubbles and for the draft
	 * after a post.
	 */
	private void resetView(View view) {
		view.setVisibility(INVISIBLE);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.content_normal.setText("");
		holder.content_opposite.setText("");
	}

	/**
	 * Tracks taps and drags: a move beyond 5 px on either axis from the down point counts as a
	 * drag and suppresses the click. Example: down at (100,100) then a move to (104,103) is still
	 * a tap; a move to (107,100) is a drag. Outside comment mode the gesture is claimed only until
	 * it becomes a drag; in comment mode it is always claimed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMoved = false;
			downX = (int) event.getX();
			downY = (int) event.getY();
			x = downX;
			y = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getX();
			y = (int) event.getY();

			// Coordinates are clamped to the view so the click position and drag deltas stay
			// inside it.
			if (x < 0) {
				x = 0;
			}

			if (x > getWidth()) {
				x = getWidth();
			}

			if (y < 0) {
				y = 0;
			}

			if (y > getHeight()) {
				y = getHeight();
			}
			int xMove = downX - x;
			int yMove = downY - y;
			if (Math.abs(xMove) > 5 || Math.abs(yMove) > 5) {
				isMoved = true;
			}
			if (isCommentMode) {
				// Drags the draft bubble by the delta since the last event: with leftMargin 200
				// and xMove -7 the new left is 207. Hitting the left edge switches to the normal
				// pair and the right edge to the opposite pair, which getDirection later reports.
				if (flag) {
					LayoutParams params = (LayoutParams) commentView
							.getLayoutParams();
					int lMargin = params.leftMargin;
					int tMargin = params.topMargin;
					int left = lMargin - xMove;
					int top = tMargin - yMove;
					int right = left + commentView.getMeasuredWidth();
					int bottom = top + commentView.getMeasuredHeight();
					ViewHolder holder = (ViewHolder) commentView.getTag();

					if (left < 0) {
						left = 0;
						right = left + commentView.getMeasuredWidth();
						setNormal(holder);
					}

					if (right > getWidth()) {
						right = getWidth();
						left = right - commentView.getWidth();
						setOpposite(holder);
					}

					if (top < 0) {
						top = 0;
						bottom = top + commentView.getMeasuredHeight();
					}

					if (bottom > getHeight()) {
						bottom = getHeight();
						top = bottom - commentView.getHeight();
					}

					commentView.layout(left, top, right, bottom);
					// Margins are saved so later layout passes and getPosition see the dragged
					// position.
					params.leftMargin = left;
					params.topMargin = top;
					commentView.setLayoutParams(params);

					// Resetting the down point makes each move apply only its own delta.
					downX = (int) event.getX();
					downY = (int) event.getY();

					if (downX < 0) {
						downX = 0;
					}

					if (downX > getWidth()) {
						downX = getWidth();
					}

					if (downY < 0) {
						downY = 0;
					}

					if (downY > getHeight()) {
						downY = getHeight();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isMoved && onCilckListenner != null) {
				onCilckListenner.onClick(x, y, this);
			}
			break;
		default:
			break;
		}

		return isCommentMode ? true : !isMoved;
	}

	private void setNormal(ViewHolder holder) {
		holder.icon_normal.setVisibility(VISIBLE);
		holder.content_normal.setVisibility(VISIBLE);
		holder.icon_opposite.setVisibility(GONE);
		holder.content_opposite.setVisibility(GONE);
	}

	private void setOpposite(ViewHolder holder) {
		holder.icon_normal.setVisibility(GONE);
		holder.content_normal.setVisibility(GONE);
		holder.icon_opposite.setVisibility(VISIBLE);
		holder.content_opposite.setVisibility(VISIBLE);
	}

	/**
	 * Decides before onTouchEvent runs whether this gesture drags the draft bubble: a down inside
	 * commentView's bounds, taken from its margins, sets flag, and an up clears it. The parent is
	 * told not to intercept while flag is set, so a scrolling parent does not take the drag.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isCommentMode) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				LayoutParams params = (LayoutParams) commentView
						.getLayoutParams();
				int lMargin = params.leftMargin;
				int tMargin = params.topMargin;
				if (x > lMargin && x < lMargin + commentView.getWidth()
						&& y > tMargin
						&& y < tMargin + commentView.getHeight()) {
					flag = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			flag = false;
			break;
		default:
			break;

		}
		getParent().requestDisallowInterceptTouchEvent(flag);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 退出评论模式
	 */
	public void exitCommentMode() {
		if (isCommentMode) {
			Log.i(TAG, "======exitCommentMode======="+noteId);
			if (maskView != null) {
				maskView.setVisibility(INVISIBLE);
			}

			if (commentView != null) {
				commentView.setVisibility(INVISIBLE);
			}
			isCommentMode = false;
			isCommentViewShown = false;
		}
	}

	/**
	 * 删除评论
	 */
	public void deleteComment(CommentData commentData) {
		if (showList.contains(commentData)) {
			showList.remove(commentData);
		} else if (storageList.contains(commentData)) {
			storageList.remove(commentData);
		}
		setTotleDanmu();
		fadeOut();
		CommentCache.delete(noteId, commentData); 
	}

	/**
	 * 获取坐标
	 */
	public float[] getPosition() {
		float[] position = null;
		if (isCommentMode && commentView != null) {
			LayoutParams params = (LayoutParams) commentView.getLayoutParams();
			int x = params.leftMargin;
			int y = params.topMargin;
			float axisX = (float) x / (float) this.getMeasuredWidth();
			float axisY = (float) y / (float) this.getMeasuredHeight();
			position = new float[] { axisX, axisY };
		}
		return position;
	}

	/**
	 * RIGHT when the normal pair is visible, else LEFT; setDanmu maps RIGHT back to the normal
	 * pair.
	 */
	public String getDirection() {
		ViewHolder holder = (ViewHolder) commentView.getTag();
		String dir;
		if (holder.content_normal.getVisibility() == VISIBLE) {
			dir = RIGHT;
		} else {
			dir = LEFT;
		}
		return dir;
	}

	/**
	 * 评论发布成功，显示评论
	 */
	public void postSuccess(CommentData danmu) {
		if (isCommentMode) {
			Log.i(TAG, "=====post success=====");
			showList.addFirst(danmu);
			resetView(commentView);
			setTotleDanmu();
		}
	}

	/**
	 * 设置评论时的评论内容
	 */
	public void setComment(String comment) {
		if (isCommentMode && commentView != null) {
			ViewHolder holder = (ViewHolder) commentView.getTag();
			holder.content_normal.setText(comment);
			holder.content_opposite.setText(comment);
		}
	}

	/**
	 * 显示评论框
	 */
	public void showCommentView() {
		isCommentViewShown = true;
		ViewHolder holder = (ViewHolder) commentView.getTag();
		UserExtInfo userExtInfo = CoreCache.getInstance(getContext())
				.getUserExt(
						AccountManager.getInsatnce().getAccountInfo()
								.getUserId());
		holder.icon_normal.setImageResource(headResId);
		holder.icon_opposite.setImageResource(headResId);
		if (userExtInfo != null) {
			String bucket = userExtInfo.getBucket();
			String headPhoto = userExtInfo.getHeadPhoto();
			headPhoto = CommonUtils.getScaleCircleAvatarUrl(bucket, headPhoto,
					photoSize);
			holder.icon_normal
					.setOnlyDrawBorder(CommonUtils.isHttpUrl(headPhoto) ? false
							: true);
			holder.icon_opposite
					.setOnlyDrawBorder(CommonUtils.isHttpUrl(headPhoto) ? false
							: true);
			loadImage(holder.icon_normal, headPhoto);
			loadImage(holder.icon_opposite, headPhoto);
		}
		if (commentViewX >= 0 && commentViewY >= 0) {
			Log.i(TAG, "=====showCommentView===" + noteId);
			int totleWidth = getMeasuredWidth();
			int totleHeight = getMeasuredHeight();
			int r = commentViewX + commentView.getMeasuredWidth();
			int b = commentViewY + commentView.getMeasuredHeight();

			if (commentViewX < 0) {
				commentViewX = 0;
				r = commentViewX + commentView.getMeasuredWidth();
			}

			if (r > totleWidth) {
				r = totleWidth;
				commentViewX = r - commentView.getMeasuredWidth();
			}

			if (commentViewY < 0) {
				commentViewY = 0;
				b = commentViewY + commentView.getMeasuredHeight();
			}

			if (b > totleHeight) {
				b = totleHeight;
				commentViewY = b - commentView.getMeasuredHeight();
			}

			commentView.layout(commentViewX, commentViewY, r, b);
			LayoutParams params = (LayoutParams) commentView.getLayoutParams();
			params.leftMargin = commentViewX;
			params.topMargin = commentViewY;
			commentView.setLayoutParams(params);
			commentView.setVisibility(VISIBLE);
			commentViewX = -1;
			commentViewY = -1;
		}
	}

	/**
	 * 显示评论框
	 */
	public void showCommentView(int x, int y) {
		isCommentMode = true;
		Log.i(TAG, "=======showCommentView" + isCommentMode);
		commentViewX = x;
		commentViewY = y;
	}

	/**
	 * 脱离窗口时停止弹幕
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopDanmu();
	}

	public void setHeadResId(int headResId) {
		this.headResId = headResId;

	}

	public boolean isStarted() {
		return isStarted;
	}

	public boolean isCommentMode() {
		return isCommentMode;
	}

	public boolean isDanmuRunning() {
		return isDanmuRunning;
	}
	
	public void setOnCilckListenner(OnCilckListenner onCilckListenner) {
		this.onCilckListenner = onCilckListenner;
	}

	public interface OnCilckListenner {
		void onClick(int x, int y, View v);
	}

	/**
	 * Each tick re-enables animation after clearDanmu, shows at most one bubble and schedules the
	 * next tick; once isDanmuRunning is false the chain ends.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isDanmuRunning) {
				isCleared = false;
				showOneDanmu();
				sendEmptyMessageDelayed(0, getDelay());
			}
		}
	}

}
