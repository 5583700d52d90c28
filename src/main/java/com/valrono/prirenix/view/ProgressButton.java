/*
 * Draws a rounded button whose inner fill grows from the left in proportion to progress over max,
 * with optional centered text on top, and reports a touch release as a click. Colours, text and
 * max are stored by setters, but only setProgress redraws; after other changes call
 * setPostInvalidate. Text size starts at one thirty-second of the shorter screen side.
 */
package com.valrono.prirenix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrono.prirenix.R;

@SuppressLint("DrawAllocation")
public class ProgressButton extends View {
	
	private Paint paint;
	private int foreground;
	private int backgroundColor;
	private int textColor;
	private int progress = 0;
	private float textSize = 34;
	private int max = 100;
	private String text;
	private int corner = 15;
	private Paint.FontMetrics fm;
	
	private boolean ifAlphaTen = false;
	
	private OnProgressButtonClickListener buttonClickListener;
	
	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		textColor = Color.WHITE;
		init(context, attrs);
	}
	
	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textColor = Color.WHITE;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		getTextSize(context);
		foreground = getResources().getColor(R.color.frame);
		backgroundColor = Color.WHITE;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Paint is built each frame, which is why the class suppresses the draw-allocation
		// lint warning.
		paint = new Paint();
		RectF oval = null;
		RectF bgoval = null;
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		
		// backgrounds
		paint.setColor(Color.BLACK);
		// A translucent black base goes under everything at alpha 75 of 255, and alpha is restored
		// before the other layers.
		paint.setAlpha(75);
		paint.setStyle(Paint.Style.FILL);
		bgoval = new RectF(0,0,getWidth(),getHeight());
		canvas.drawRoundRect(bgoval, corner, corner, paint);
		paint.setAlpha(255);

		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.STROKE);
		oval = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(oval, corner, corner, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(foreground);
		if (progress <= corner) {
			// Multiplying before dividing keeps small ratios from truncating to zero: width 300 at
			// progress 50 of 100 gives a right edge of 149, one pixel inside the outline.
			oval = new RectF(1, 1, getWidth() * progress / max - 1, getHeight() - 1);
			canvas.drawRoundRect(oval, corner, corner, paint);
		}else {
			oval = new RectF(1, 1, getWidth() * progress / max - 1, getHeight() - 1);
			canvas.drawRoundRect(oval, corner, corner, paint);
			
		}
		
		if (!"".equals(text) && text != null) {
			paint.setTextSize(textSize);
			
			fm = paint.getFontMetrics();
			paint.setColor(textColor);
			// Centers the text's ascent-to-descent span vertically: height 60, ascent -28 and
			// descent 8 give a baseline of 30 - 8 + 18 = 40.
			float textCenterVerticalBaselineY = getHeight() / 2 - fm.descent + (fm.descent - fm.ascent) / 2; 
			canvas.drawText(text, (getMeasuredWidth() - paint.measureText(text)) / 2, textCenterVerticalBaselineY, paint);
		}
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setForeground(int color) {
		this.foreground = color;
	}
	
	/**
	 * Only records the outline colour; the view's own background is left unchanged.
	 */
	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}
	
	public void setTextSize(int px) {
		this.textSize = px;
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	public void setProgress(int progress) {
		// Values above max are ignored and the old progress is kept; values at or below max,
		// negatives included, are stored.
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}
	
	public void setPostInvalidate() {
		postInvalidate();
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every ACTION_UP counts as a click, wherever the finger lifts, and all events are
		// consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (buttonClickListener != null) {
				buttonClickListener.onClickListener();
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	public void setOnProgressButtonClickListener(
			OnProgressButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}
	
	public interface OnProgressButtonClickListener {
		void onClickListener();
	}
	
/**
 * 获取文字大小
 * 
 * @param context
 */
	public void getTextSize(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int seah = 0;
		int myTag = 0;
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHight = windowManager.getDefaultDisplay().getHeight();
		// Uses the shorter side so the size is the same in portrait and landscape, e.g. 1080 by
		// 1920 gives 1080 / 32 = 33 px.
		if (screenWidth > screenHight) {
			myTag = screenHight;
		} else {
			myTag = screenWidth;
		}
		seah = myTag / 32;
		textSize = seah;
	}

}
