/*
 * Shows a GuideView over an activity's content area and removes it when the user taps. The
 * constructor and setters only store images, regions, style, radii, extra tips, dismiss behaviour
 * and a listener. show copies these into a new GuideView once, so they must be set before show. On
 * a tap, the close rectangle is tested before the highlight regions, and dismiss removes the view
 * and then notifies the listener.
 */
package com.valrono.prirenix.view.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * @Title GuideWindow
 * @Description:整个引导的主视图
 */
public class GuideWindow {
	/**区域显示样式:矩形*/
	public static final int VIEWSTYLE_RECT = 0;

	/**区域显示样式:圆形*/
	public static final int VIEWSTYLE_CIRCLE = 1;

	/**区域显示样式:椭圆形*/
	public static final int VIEWSTYLE_OVAL = 2;

	/**高亮区域*/
	private Rect[] highLightRects;
	/**圆角半径*/
	private int[] roundRadius;
	/**提示图区域*/
	private Rect tipRect;
	/**关闭区域*/
	private Rect closeRect;
	/**高亮区域样式*/
	private int highLightStyle = 0;

	private Bitmap tipBitmap;
	private Bitmap closeBitmap;
	private Bitmap[] extraTipBitamps;
	private Rect[] extraTipRects;

	/**
	 * Content frame found through android.R.id.content; it stays null until show runs with an
	 * Activity.
	 */
	private ViewGroup decorView;

	private GuideView guideView;

	private Context context;

	/**点击高亮区域以外时是否关闭引导*/
	private boolean touchOutsideDismiss = true;

	/**
	 * @Title GuideWindow
	 * @Param context
	 * @param tipBitmap
	 * @param tipRect
	 * @param highLightRect 高亮区域
	 */
	public GuideWindow(Context context, Bitmap tipBitmap, Rect tipRect, Bitmap closeBitmap, Rect closeRect, final Rect... highLightRect) {
		this.context = context;
		this.highLightRects = highLightRect;
		this.tipBitmap = tipBitmap;
		this.tipRect = tipRect;
		this.closeBitmap = closeBitmap;
		this.closeRect = closeRect;
	}

	/**
	 * @Title setExtraTips
	 * @Description:设置额外的bitmap
	 * @param extraTipBitamps
	 * @param extraTipRects
	 * @return void
	 */
	public void setExtraTips(Bitmap[] extraTipBitamps, Rect[] extraTipRects) {
		this.extraTipBitamps = extraTipBitamps;
		this.extraTipRects = extraTipRects;
	}

	/**
	 * @Title setTouchOutsideDismiss
	 * @Description:点击高亮区域以外时是否关闭引导
	 * @param cancel
	 * @return void
	 */
	public void setTouchOutsideDismiss(boolean cancel) {
		this.touchOutsideDismiss = cancel;
	}

	/**
	 * 设置引导关闭时的回调
	 * @Title setOnDismissListener
	 * @param listener
	 * @return void
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}

	public void setHighLightStyle(int style) {
		highLightStyle = style;
	}

	public void setRoundRadius(int[] radius) {
		roundRadius = radius;
	}

	private OnDismissListener listener;
	/**
	 * Index of the last highlight region hit; a tap that misses every region passes the value kept
	 * from earlier taps, which is 0 at first.
	 */
	private int index;

	/**
	 * @Title show
	 * @Description:添加显示
	 * @return void
	 */
	public void show() {
		// decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
		// 通过decorView获取到程序显示的内容区域。
		if (context instanceof Activity) {
			// With a non-Activity context, show does nothing.
			Activity activity = (Activity) context;
			decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
			guideView = new GuideView(context);
			// Style and extra tips go in before setGuide, whose invalidate is the only redraw
			// request.
			guideView.setHighLightStyle(highLightStyle, roundRadius);
			guideView.setExtraTips(extraTipBitamps, extraTipRects);
			// 设置高亮区域
			guideView.setGuide(highLightRects, tipBitmap, tipRect, closeBitmap, closeRect);
			guideView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only finger-up acts, but returning true consumes every event, so views
					// underneath receive no touches while the guide is shown.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int eX = (int) event.getX();
						int eY = (int) event.getY();

						boolean clickHighLight = false;
						// Close wins over a highlight region at the same point, and reports index
						// 0.
						if (closeRect.contains(eX, eY)) {
							dismiss(false, true, 0);
						} else {
							// With overlapping regions, the first one in array order wins.
							for (int i = 0; i < highLightRects.length; i++) {
								Rect highLightRect = highLightRects[i];
								clickHighLight = highLightRect.contains(eX, eY);
								if (clickHighLight) {
									index = i;
									break;
								}
							}

							// When true, any tap dismisses and reports whether a region was hit;
							// when false, taps outside every region leave the guide showing.
							if (touchOutsideDismiss) {
								dismiss(clickHighLight, false, GuideWindow.this.index);
							} else {
								if (clickHighLight) {
									dismiss(clickHighLight, false, GuideWindow.this.index);
								}
							}
						}
						break;

					}
					return true;

				}
			});
			decorView.addView(guideView);
		}

	}

	/**
	 * @Title dismiss
	 * @Description:
	 * @param clickHighLight
	 * @return void
	 */
	private void dismiss(boolean clickHighLight, boolean clickClose, int index) {
		// The listener runs after the view is detached.
		decorView.removeView(guideView);
		if (listener != null) {
			listener.onDismiss(clickHighLight, clickClose, index);
		}
	}

	public interface OnDismissListener {
		/**
		 * @Title onDismiss
		 * @Description:
		 * @param clickHighLight 是否点击高亮区域
		 * @param clickClose 是否是点击关闭区域
		 * @param index 点击第几块
		 * @return void
		 */
		void onDismiss(boolean clickHighLight, boolean clickClose, int index);
	}

}
