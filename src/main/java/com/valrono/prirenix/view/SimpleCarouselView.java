/*
 * A vertical ticker that shows one child at a time and, every delay milliseconds, slides the
 * current child up out of view while the next one slides up into place. viewList holds every view
 * in display order, but only its first two are children: the first fills the view and the second
 * sits just below it. A Handler message drives each step, doAnim moves the two children, and the
 * list is rotated so the old first view goes to the back. The loop starts after the first layout
 * or on attach, and stops on detach.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.valrono.prirenix.R;

import java.util.LinkedList;
import java.util.List;

/* 简单轮播的View，不需要处理其他触屏操作
 */
public class SimpleCarouselView extends ViewGroup {
	private final long DEFAULT_DELAY = 5000;
	private final int DEFAULT_DURATION = 800;
	private static final String TAG = "SimpleCarouselView";
	private final int MESSAGE =0;
	private Context context;
	private long delay;
	private int animDuration;
	private boolean isStart;

	private LinkedList<View> viewList = new LinkedList<View>();
	public SimpleCarouselView(Context context) {
		super(context);
		init(context, null);
	}

	public SimpleCarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SimpleCarouselView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);

	}

	public SimpleCarouselView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}
	private void init(Context context, AttributeSet attrs){

		this.context = context;
		// Both are read as dimensions and cut to int; the defaults are 5000 ms and 800 ms.
		TypedArray typeArry = context.obtainStyledAttributes(attrs, R.styleable.SimpleCarouselView);
		delay = (int) typeArry.getDimension(R.styleable.SimpleCarouselView_carouselSwitchDelay,DEFAULT_DELAY);
		animDuration = (int) typeArry.getDimension(R.styleable.SimpleCarouselView_carouselAnimDuration,DEFAULT_DURATION);
		typeArry.recycle();
	}
	/**
	 * Copies the list's references, so later changes to the caller's list are not seen, and drops
	 * the current children; an empty list leaves the view blank and a single view is shown without
	 * cycling.
	 */
	public void setShowViews(List<View> list){
		viewList.clear();
		viewList.addAll(list);
		this.removeAllViews();
		initView();
	}
	
	private void initView(){
		if(viewList.size()>1){
			View view1 = viewList.get(0);
			addItem1(view1);
			final View view2 = viewList.get(1);
			addItem2(view2);
			// Starting only at the first pre-draw means both children have been measured and laid
			// out, so doAnim reads real heights; returning false skips that one frame.
			view2.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					view2.getViewTreeObserver().removeOnPreDrawListener(this);
					start();
					return false;
				}
			});
			
		} else if(!viewList.isEmpty()){
			View view = viewList.get(0);
			addItem1(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Every child is forced to exactly the parent's size, so each one fills the visible area.
		int withSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			child.measure(withSpec,heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int top =0;
		int right ,bottom;
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			right = left+child.getMeasuredWidth();
			bottom = top + child.getMeasuredHeight();
			child.layout(left, top, right, bottom);	
			// Stacking each child below the previous one puts the second child just past the
			// bottom edge, out of sight until it slides up.
			top = bottom;

		}
	}

	/**
	 * addView throws if the view already has a parent; here the error is printed and the view is
	 * simply not added.
	 */
	private void addItem1( View view1){
		try {
			addView(view1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addItem2(View view2){
		try {
			addView(view2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void start(){
		// The hasMessages check keeps attach and pre-draw from both queuing a step, so only one
		// timer runs.
		if(!HANDLER.hasMessages(MESSAGE)){
			isStart =true;
			HANDLER.sendEmptyMessageDelayed(MESSAGE, delay);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A message already queued still fires, but handleMessage then sees isStart false and does
		// not post another, which ends the loop.
		isStart = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isStart = true;
		start();
	}

	private Handler HANDLER = new MHandler();
	private class MHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(SimpleCarouselView.this.getChildCount()>1&&isStart){
				doAnim();
				// The list is rotated before the animation ends, so onAnimationEnd sees the
				// upcoming view at index 1. With A, B, C: doAnim moves A and B, the list becomes
				// B, C, A, and at the end A is removed and C added below B. With only A and B, A
				// is removed and added back below B.
				viewList.addLast(viewList.removeFirst());
				HANDLER.sendEmptyMessageDelayed(MESSAGE, delay);
			}
		}
	}
	/*处理切换动画
	 */
	private void doAnim() {
		final View view1 = viewList.get(0);
		final View view2 = viewList.get(1);
		// Both views move up by the first view's height: from 0 to minus that height for the
		// outgoing one, and from that height to 0 for the incoming one.
		final int translation = view1.getHeight();

		final ValueAnimator animator1 = ValueAnimator.ofInt(view1.getTop(),view1.getTop()-translation);
		final ValueAnimator animator2 = ValueAnimator.ofInt(view2.getTop(),view2.getTop()-translation);
		animator1.setDuration(animDuration);
		animator2.setDuration(animDuration);
		animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) animator1.getAnimatedValue();
				view1.layout(0, value, view1.getMeasuredWidth(), value + view1.getMeasuredHeight());
			}
		});
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int top = (Integer) valueAnimator.getAnimatedValue();
				int right ,bottom;
				int left = 0;
				right = left+view2.getMeasuredWidth();
				bottom = top + view2.getMeasuredHeight();
				view2.layout(left, top, right, bottom);
			}
		});
		animator1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				SimpleCarouselView.this.removeView(view1);
				View item2 = viewList.get(1);
				SimpleCarouselView.this.addItem2(item2);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator1.start();
		animator2.start();
	}

}
