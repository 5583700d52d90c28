/*
 * Shows user comments as avatar bubbles over this layout, each placed at stored fractional
 * coordinates, cycles through them on a timer, and lets the user tap to open, and then drag, a
 * comment input box. Entries arrive from a DanmuLoader through setData and are kept in two lists.
 * On each handler tick the head of showList moves to the tail of storageList and is shown; when
 * showList is empty the lists swap and another load starts. Shown bubbles sit newest-first in
 * runningDanmu, and the oldest is hidden once their number reaches totleCount. setNoteId or
 * setNoteAndAttacheId loads the data, and startDanmu begins the cycle.
 */
package com.valrono.prirenix.component.danmu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.bean.Rectangle;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.LinkedList;
import java.util.List;

public class DanmuView extends RelativeLayout implements DanmuHandler {
    private static final String TAG = DanmuView.class.getSimpleName();
    private final int MESSAGE = 1;
    private final int DIRECTION_RIGHT = 0;
    private final int DIRECTION_LEFT = 1;
    private static final int DEFAULT_TOTLE_COUNT = 10;
    private long noteId;
    private long attactheId;
    private DanmuLoader danmuLoader;
    private MyHandler myHandler = new MyHandler();
    /**
     * Two queues whose roles swap in the handler, so showList and storageList are the live
     * references and may point at either element.
     */
    private LinkedList<IDanmuData>[] dataLists = new LinkedList[]{new LinkedList<IDanmuData>(), new LinkedList<IDanmuData>()};
    private LinkedList<IDanmuData> showList = dataLists[0];
    private LinkedList<IDanmuData> storageList = dataLists[1];
    /**
     * Bubbles currently shown, newest at the head (addFirst) and oldest at the tail (removeLast in
     * hideDanmu).
     */
    private LinkedList<DanmuItem> runningDanmu = new LinkedList<>();
    private boolean isStart;
    private boolean isLoading;
    /**
     * Upper bound on bubbles visible at once, shrunk to the number of loaded entries by
     * setTotleShow and raised again, never above the default, by postSuccess.
     */
    private int totleCount = DEFAULT_TOTLE_COUNT;
    /**
     * Milliseconds between handler ticks after the first one.
     */
    private long delay = 1500;

    private View maskView;
    private CommentItem commentView;
    private boolean isCommentMode;

    private int touchSlop;
    private int downX;
    private int downY;
    private String action;
    private String currentHeadPhoto;
    private int photoSize = 150;
    private boolean isMoved = false;
    private int x;
    private int y;

    /**
     * Tap callback that, when set, takes priority over action and the comment box in onClick.
     */
    private OnCilckListenner onCilckListenner;
    
    public DanmuView(Context context) {
        super(context);
        init(context);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }



    /**
     * initUserExt runs before initCommentView so the comment box gets the current user's avatar
     * URL; touchSlop is the distance a finger may move and still count as a tap.
     */
    private void init(Context context) {
        danmuLoader = new DanmuLoader(this);
        initUserExt();
        initCommentView();
        initMaskView();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    private void initUserExt() {
        // If there is no ext info, currentHeadPhoto stays null and the comment box and posted
        // comments get a null photo.
        UserExtInfo userExtInfo = AccountManager.getInsatnce().getCurrentUserExtInfo();

        if (userExtInfo != null) {
            String bucket = userExtInfo.getBucket();
            String headPhoto = userExtInfo.getHeadPhoto();

            // A full http URL is used as is; otherwise a scaled circular avatar URL of photoSize
            // pixels is built from the bucket and the photo key.
            if (CommonUtils.isHttpUrl(headPhoto)) {
                currentHeadPhoto = headPhoto;
            } else {
                currentHeadPhoto = CommonUtils.getScaleCircleAvatarUrl(bucket, headPhoto, photoSize);
            }

        }
    }

    private void initMaskView() {
        maskView = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(params);
        // Translucent black mask laid over the bubbles while the comment box is open.
        maskView.setBackgroundColor(0x6f000000);
    }

    private void initCommentView() {
        if (commentView == null) {
            commentView = new CommentItem(getContext());
        }
        commentView.setLike(true);
        commentView.showRight();
        commentView.setPhoto(currentHeadPhoto);
    }

    /**
     * Builds a right- or left-facing bubble from the entry, measures it so its size is known
     * before layout, positions and clamps it, and adds it as a child; it is only animated in and
     * tracked through isExist while started.
     */
    private void showDanmu(IDanmuData danmuData) {
        DanmuItem danmuItem;
        if (danmuData.getDirection() == DIRECTION_RIGHT) {
            danmuItem = new RightItem(getContext());
        } else {
            danmuItem = new LeftItem(getContext());
        }
        danmuItem.setLike(danmuData.getLike());
        danmuItem.setComment(danmuData.getCommet());
        String photo = danmuData.getPhoto();
        danmuItem.setPhoto(photo);
        danmuItem.setHideListener(new HideAimationListener(danmuItem));
        measureView(danmuItem);
        setDanmuLayoutParams(danmuItem, danmuData);
        addDanmu(danmuItem);

        if (isStart) {
            isExist(danmuItem, danmuData);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * In comment mode the bubble is inserted at child index runningDanmu.size() - 2, clamped to 0,
     * instead of being appended; with 3 running bubbles it goes to index 1, with 0 or 1 it goes to
     * index 0.
     */
    private void addDanmu(DanmuItem danmuItem) {
        int index = runningDanmu.size() - 2;

        if (index < 0) {
            index = 0;
        }

        if (isCommentMode) {
            addView(danmuItem, index);
        } else {
            addView(danmuItem);
        }
    }


    /**
     * Before the new bubble appears, every running bubble it overlaps enough gets shadowed; it is
     * then shown and becomes the newest entry in runningDanmu.
     */
    private void isExist(DanmuItem danmuItem, IDanmuData danmuData) {
        for (DanmuItem item : runningDanmu) {
            shadow(danmuItem, item);
        }

        danmuItem.setPhoto(danmuData.getPhoto());
        danmuItem.showDanmu();
        runningDanmu.addFirst(danmuItem);
    }


    /**
     * Measures the child before it is laid out so getMeasuredWidth and getMeasuredHeight are
     * usable by the placement code; a missing LayoutParams is replaced with WRAP_CONTENT on both
     * sides.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(lp);
        }

        int measuredSpec = MeasureSpec.makeMeasureSpec(-2, MeasureSpec.AT_MOST);
        child.measure(measuredSpec, measuredSpec);
    }

    /**
     * An existing bubble is shadowed only if the overlap covers at least 10% of its area and the
     * overlap's width-to-height ratio is at most 6. For example, a 200x100 existing bubble
     * overlapped by 100x50 gives 5000/20000 = 25% and ratio 2, so it is shadowed; an 180x10
     * overlap gives 9% and ratio 18, so it is not.
     */
    private void shadow(DanmuItem showItem, DanmuItem existItem) {
        Rect showRect = showItem.getRect();
        Rect existRect = existItem.getRect();

        Rectangle intersectRect = new Rectangle();

        if (intersectRect.intersect(showRect, existRect)) {
            float ratio = (float) intersectRect.getWidth() / (float) intersectRect.getHeight();
            float intersectArea = (float) intersectRect.getWidth() * intersectRect.getHeight();
            float existArea = (float) existRect.width() * existRect.height();
            float percent = 0.1f;
            if (ratio < 0 || ratio > 6 || intersectArea / existArea < percent) {
                return;
            }
            existItem.shadow();
        }
    }

    /**
     * Area of the overlap of two rects from their x and y overlap lengths, or 0 when either length
     * is not positive.
     */
    private int intersectArea(Rect rect, Rect r) {
        int[] currnetX = new int[]{rect.left, rect.right};
        int[] existX = new int[]{r.left, r.right};
        int xIntersection = intersectLength(currnetX, existX);

        if (xIntersection > 0) {
            int[] currentY = new int[]{rect.top, rect.bottom};
            int[] existY = new int[]{r.top, r.bottom};

            int yIntersection = intersectLength(currentY, existY);

            if (yIntersection > 0) {
                return xIntersection * yIntersection;
            }

        }
        return 0;
    }

    /**
     * Overlap length of segments [a1,a2] and [b1,b2] when b1 lies strictly inside A, or a1 lies
     * strictly inside B; e.g. A=[0,10], B=[4,20] gives 10-4=6, and A=[5,10], B=[0,8] gives 8-5=3.
     * Any other arrangement returns 0.
     */
    private int intersectLength(int[] lineA, int[] lineB) {
        int a1 = lineA[0];
        int a2 = lineA[1];
        int b1 = lineB[0];
        int b2 = lineB[1];

        if (b1 - a1 > 0 && b1 - a2 < 0) {
            if (b2 - a2 > 0) {
                return a2 - b1;
            } else {
                return b2 - b1;
            }
        } else if (b1 - a1 < 0 && b2 - a1 > 0) {
            if (b2 - a2 < 0) {
                return b2 - a1;
            } else {
                return a2 - a1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Starts hiding the oldest bubble; its view is only removed from the layout when the hide
     * animation ends, in HideAimationListener.
     */
    private void hideDanmu() {
        if (runningDanmu.size() == 0){
            return;
        }

        DanmuItem danmuItem = runningDanmu.removeLast();
        danmuItem.hideDanmu();
    }

    /**
     * Position fractions are scaled by this view's current size and then clamped so the bubble
     * ends inside the right and bottom edges. For example, width 1000, x fraction 0.9 and bubble
     * width 300 give 900, clamped to 700. The resulting rect is stored on the bubble for overlap
     * checks in shadow.
     */
    private void setDanmuLayoutParams(DanmuItem danmuItem, IDanmuData danmuData) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        float[] position = danmuData.getPosition();
        int totleWidth = getWidth();
        int totleHeight = getHeight();
        int danmuWidth = danmuItem.getMeasuredWidth();
        int danmuHeight = danmuItem.getMeasuredHeight();
        int leftMargin = (int)(totleWidth * position[0]);
        int topMargin = (int)(totleHeight * position[1]);
        if (leftMargin > totleWidth - danmuWidth) {
            leftMargin = totleWidth - danmuWidth;
        }
        if (topMargin > totleHeight - danmuHeight) {
            topMargin = totleHeight - danmuHeight;
        }
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        danmuItem.setLayoutParams(params);
        Rect rect = new Rect(leftMargin, topMargin, leftMargin + danmuWidth, topMargin + danmuHeight);
        danmuItem.setRect(rect);
    }

    /**
     * Loads only if nothing is queued for display, then posts an immediate tick; postMessage keeps
     * at most one pending tick.
     */
    public void startDanmu() {
        isStart = true;

        if (showList.size() == 0) {
            loadData();
        }

        postMessage(0);
    }

    /**
     * isLoading stops a second load request until loadComplete clears it; a null loader after
     * destory makes this a no-op until setNoteId creates a new one.
     */
    private void loadData() {
        if (!isLoading && danmuLoader != null) {
            danmuLoader.load(noteId, attactheId);
            isLoading = true;
        }
    }

    private void postMessage(long delay) {
        if (!myHandler.hasMessages(MESSAGE)) {
            myHandler.sendEmptyMessageDelayed(MESSAGE, delay);
        }
    }

    /**
     * Removes every child, including the mask and comment box, but keeps both data lists, so a
     * later startDanmu continues from the current head of showList.
     */
    public void stopDanmu() {
        isStart = false;
        isLoading = false;
        isCommentMode = false;
        runningDanmu.clear();
        removeAllViews();
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
        reset();
        loadData();
    }

    /**
     * The attachment id is set first because setNoteId immediately starts a load with both ids.
     */
    public void setNoteAndAttacheId(long noteId, long attacheId) {
        this.attactheId = attacheId;
        this.setNoteId(noteId);
    }
    
    public void setAction(String action) {
    	this.action = action;
    }

    /**
     * Clears all queued and shown entries, calls removeHandler on the old loader and replaces it
     * with a new one, and restores the default visible limit before the next load.
     */
    private void reset() {
        isLoading = false;
        isCommentMode = false;
        dataLists[0].clear();
        dataLists[1].clear();
        runningDanmu.clear();
        removeAllViews();
        if (danmuLoader != null) {
            danmuLoader.removeHandler(this);
        }
        danmuLoader = new DanmuLoader(this);
        totleCount = DEFAULT_TOTLE_COUNT;
    }

    /**
     * Only in comment mode: the posted comment gets the current user's avatar and goes to the head
     * of showList so the next tick shows it, the input text is cleared, and the visible limit
     * grows by one up to the default.
     */
    public void postSuccess(CommentData commentData) {
        if (isCommentMode) {

            DanmuData danmuData = getDanmuDataFromCommentData(commentData);
            danmuData.setPhoto(currentHeadPhoto);
            showList.addFirst(danmuData);
            commentView.setComment("");
            if (totleCount < DEFAULT_TOTLE_COUNT) {
                totleCount++;
            }
        }
    }

    /**
     * The entry is matched against both lists through DanmuData.equals on a freshly built
     * instance. After a removal the oldest running bubble is hidden, and totleCount drops by one
     * while it is larger than the number of entries left.
     */
    public void deleteComment(CommentData commentData) {
        boolean delete = false;
        DanmuData danmuData = getDanmuDataFromCommentData(commentData);
        if (showList.contains(danmuData)) {
            showList.remove(danmuData);
            delete = true;
        }
        if (storageList.contains(danmuData)) {
            storageList.remove(danmuData);
            delete = true;
        }
        if (delete) {
            hideDanmu();
            if (totleCount > showList.size() + storageList.size()) {
                totleCount--;
            }
        }
    }


    public boolean isStarted() {
        return isStart;
    }

    public void reStart() {
        startDanmu();
    }

    /**
     * Opens comment mode once: adds the mask and then the comment box at the touch point, moved
     * left or up as needed so the box fits inside this view.
     */
    public void showCommentView(int commentX, int commentY) {
        if (!isCommentMode) {
            isCommentMode = true;

            addView(maskView);
            commentView.setPhoto(currentHeadPhoto);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int totleWidth = getWidth();
            int totleHeight = getHeight();
            measureView(commentView);
            int width = commentView.getMeasuredWidth();
            int height = commentView.getMeasuredHeight();
            int leftMargin = commentX;
            int topMargin = commentY;
            if (leftMargin > totleWidth - width) {
                leftMargin = totleWidth - width;
            }
            if (topMargin > totleHeight - height) {
                topMargin = totleHeight - height;
            }
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;

            commentView.setLayoutParams(params);
            addView(commentView);
        }
    }

    public boolean isCommentMode() {
        return isCommentMode;
    }

    /**
     * Only the mask and comment box are removed; running bubbles stay.
     */
    public void exitCommentMode() {
        if (isCommentMode) {
            isCommentMode = false;
            removeView(maskView);
            removeView(commentView);
        }
    }

    public void setComment(String comment) {
        commentView.setComment(comment);
    }

    public void setPraise(boolean praise) {
        commentView.setLike(praise);
    }

    public String getDirection() {
        return commentView.getDirection();
    }

    public boolean isDanmuRunning() {
        return isStarted();
    }

    /**
     * Converts a server comment into display data: avatar from a full http URL or a 100-pixel
     * scaled circle URL, decoded text, stored axis fractions as position, mood 1 as a like, and
     * "right" as right-facing with anything else left-facing.
     */
    private DanmuData getDanmuDataFromCommentData(CommentData commentData) {
        DanmuData danmuData = new DanmuData();
        danmuData.setId(commentData.getCommentInfo().getCommentId());

        String photo;
        if (CommonUtils.isHttpUrl(commentData.getExtInfo().getHeadPhoto())) {
            photo = commentData.getExtInfo().getHeadPhoto();
        } else {
            photo = CommonUtils.getScaleCircleAvatarUrl(commentData.getExtInfo().getBucket(), commentData.getExtInfo().getHeadPhoto(), 100);
        }
        danmuData.setPhoto(photo);
        danmuData.setComment(CommonUtils.decode(commentData.getCommentInfo().getContent()));
        danmuData.setPosition(new float[]{commentData.getCommentInfo().getAxisX(), commentData.getCommentInfo().getAxisY()});
        danmuData.setLike(commentData.getCommentInfo().getMood() == 1);
        if ("right".equals(commentData.getCommentInfo().getAxisDisplay())) {
            danmuData.setDirection(DIRECTION_RIGHT);
        } else {
            danmuData.setDirection(DIRECTION_LEFT);
        }

        return danmuData;
    }

    /**
     * Set in dispatchTouchEvent when a press starts inside the comment box, and cleared on
     * release; onTouchEvent drags the box only while it is set.
     */
    private boolean flag = false;
    /**
     * Tracks a gesture from press to release: movement beyond touchSlop marks it as a drag, a
     * release without that movement is a tap, and in comment mode a drag that began on the box
     * moves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		isMoved = false;
    		
    		downX = (int)event.getX();
    		downY = (int)event.getY();
   
    		x = downX;
    		y = downY;
    		
    		break;
    	case MotionEvent.ACTION_UP:
    		if (!isMoved) {
    			onClick(x, y);
    		}
    		
    		break;
    	case MotionEvent.ACTION_MOVE:
    		// The current point is clamped to this view's bounds so drag deltas cannot push the
    		// box past an edge.
    		x = (int) event.getX();
    		y = (int) event.getY();
    		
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
    		
    		if (Math.abs(xMove) > touchSlop || Math.abs(yMove) > touchSlop) {
    			isMoved = true;
    		}
    		
        	if (!isCommentMode) {
        		break;
        	}
        	
          	if (!flag) {
        		break;
        	}
        	        	
        	LayoutParams params = (LayoutParams) commentView.getLayoutParams();
    		
    		int lMargin = params.leftMargin;
    		int tMargin = params.topMargin;
    		
    		// The box moves by the change since the previous move event; e.g. leftMargin 100 with
    		// the finger going from x=50 to x=80 gives xMove = -30 and left = 130.
    		int left = lMargin - xMove;
    		int top = tMargin - yMove;
    		int right = left + commentView.getMeasuredWidth();
    		int bottom = top + commentView.getMeasuredHeight();
    		
    		//超越左右边界
			if (left < 0) {
				left = 0;
				right = left + commentView.getMeasuredWidth();
				// Hitting an edge flips the box's pointer side: showRight at the left edge,
				// showLeft at the right edge.
				commentView.showRight();
			}
	        
	        if (right > getWidth()) {
	        	right = getWidth();
	        	left = right - commentView.getWidth();
	        	commentView.showLeft();
	        }
	        
	        //超越上下边界
            if (top < 0) {
                top = 0;
                bottom = top + commentView.getMeasuredHeight();
            }
            
            if (bottom > getHeight()) {
                bottom = getHeight();
                top = bottom - commentView.getHeight();
            }
	        
	        // Laid out at once for immediate feedback, and the margins are saved so later layouts
	        // and getPosition use the new place.
	        commentView.layout(left, top, right, bottom);
    		
	        params.leftMargin = left;
            params.topMargin = top;
            
            commentView.setLayoutParams(params);
    		
    		// The reference point becomes the current clamped point so the next move event applies
    		// only the new change.
    		downX = (int)event.getX();
    		downY = (int)event.getY();
    		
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
    		break;
    	}
		
        // Comment mode consumes every event; otherwise a drag returns false and a tap returns
        // true.
        if(isCommentMode) {
        	return true;
        }
        
		if(isMoved) {
			return false;
		}
        
        return true;
    }
    
    /**
     * Tap priority: external listener first, then the configured action, and only then the comment
     * box at the tap point.
     */
    private void onClick(int x, int y) {
        if (onCilckListenner != null) {
            onCilckListenner.onClick(x, y, this);
        } else if (action != null){
            ActionUtils.runAction(getContext(), action);
        } else {
            showCommentView(x,y);
        }
    }
    
    //指定输入框和父view之间的拦截关系
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// A press is checked against the comment box bounds using its margins, converting
    	// non-RelativeLayout params first; while flag is set the parent is told not to intercept,
    	// so dragging the box is not taken over by a scrolling parent.
    	switch (ev.getAction()) {
    	case MotionEvent.ACTION_DOWN:
   		    if(isCommentMode) {
   		    	int x = (int) ev.getX();
   		    	int y = (int) ev.getY();
   		    	
   		    	ViewGroup.LayoutParams param = commentView.getLayoutParams();
   				RelativeLayout.LayoutParams relaParem; 
	   		    if(!(param instanceof RelativeLayout.LayoutParams)) {
	   		        relaParem = new RelativeLayout.LayoutParams(param);
	   		    } else {
	   		        relaParem = (RelativeLayout.LayoutParams)param;
	   		    }
	   		    int lMargin = relaParem.leftMargin; 
	   		    int tMargin = relaParem.topMargin;
	   		    
    			if(x > lMargin && x < (commentView.getWidth() + lMargin) && y > tMargin && y < (commentView.getHeight() + tMargin)) {
    				flag=true;
    			}
   		    }
   		    
    		break;
    	case MotionEvent.ACTION_UP:
    		flag=false;
    	}
    	
    	getParent().requestDisallowInterceptTouchEvent(flag);
    	
    	return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Returns the comment box's top-left corner as fractions of this view's measured size, the
     * same form that setDanmuLayoutParams reads back; e.g. leftMargin 270 in width 1080 gives
     * 0.25. Outside comment mode it returns {0, 0}.
     */
    public float[] getPosition() {
        if (isCommentMode && commentView != null) {
            LayoutParams params = (LayoutParams) commentView.getLayoutParams();
            int x = params.leftMargin;
            int y = params.topMargin;

            float axisX = ((float)x / (float)getMeasuredWidth());
            float axisY = ((float)y / (float)getMeasuredHeight());

            return new float[] {axisX,axisY};
        }

        return new float[] {0,0};
    }

    @Override
    public void setData(List<IDanmuData> dataList) {
        loadComplete(dataList);
    }

    /**
     * New entries go to the tail of storageList, so they reach showList only on the next swap,
     * after the current round has been shown.
     */
    private void loadComplete(List<IDanmuData> dataList) {
        for (IDanmuData data : dataList) {
            storageList.addLast(data);
        }
        setTotleShow();
        isLoading = false;
    }

    /**
     * Limits the visible count to the number of loaded entries; e.g. 3 entries with totleCount 10
     * gives 3. It never raises the count.
     */
    private void setTotleShow() {
        int count = storageList.size() + showList.size();

        if (count > totleCount) {
            count = totleCount;
        }

        totleCount = count;
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A stopped view lets the pending tick lapse without rescheduling; startDanmu posts a
            // new one.
            if (!isStart) {
                return;
            }

            if (showList.size() != 0) {
                // Every tick moves one entry from the head of showList to the tail of storageList,
                // whether or not it ends up displayed.
                IDanmuData danmuData = showList.removeFirst();
                storageList.addLast(danmuData);


                // With a limit above 1 the entry is shown and the oldest bubble is hidden once the
                // limit is reached. With a limit of 1 or less, ticks alternate between showing one
                // bubble and hiding it, and the entry taken on a hiding tick is not displayed.
                if (totleCount > 1) {
                    showDanmu(danmuData);
                    if (runningDanmu.size() >= totleCount) {
                        hideDanmu();
                    }
                } else {
                    if (runningDanmu.size() == 0) {
                        showDanmu(danmuData);
                    } else {
                        hideDanmu();
                    }
                }
            } else {
                // all shown: reload and swap the shown and stored lists
                loadData();
                LinkedList<IDanmuData> tempList = showList;
                showList = storageList;
                storageList = tempList;
            }
            // Reschedules the next tick; also runs after a swap, so an empty round just waits one
            // delay for the load.
            postMessage(delay);
        }
    }

    /**
     * Removes a bubble's view from the layout once its hide animation finishes; the other
     * callbacks do nothing.
     */
    private class HideAimationListener implements Animator.AnimatorListener {
        private DanmuItem danmuItem;
        public HideAimationListener(DanmuItem danmuItem) {
            this.danmuItem = danmuItem;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            removeView(danmuItem);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }




        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destory();
    }

    /**
     * Stops display and drops the loader, so no further loads happen unless setNoteId installs a
     * new one.
     */
    private void destory() {
        stopDanmu();
        danmuLoader = null;
    }
    
    public static interface OnCilckListenner {
        public void onClick(int x, int y, View parent);
    }

    public void setOnCilckListenner(OnCilckListenner onCilckListenner) {
        this.onCilckListenner = onCilckListenner;
    }
}
