/*
 * A TextView drawn as a round badge: a translucent filled circle, an optional bitmap in its middle
 * and a progress ring, with the text painted on top. setProgress stores a percentage and redraws;
 * the background setters are all ignored, so only this custom drawing forms the background.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrono.prirenix.R;

public class UploadFloatView extends TextView implements View.OnClickListener  {

	/**
	 * Taken as a percentage: getsweepAngle turns 25 into a 90 degree arc and 100 into a full ring.
	 */
	private int progress;
	private int color = Color.GREEN;
	private int progressWidth;
	private Bitmap bitmap;
	private int backgroundColor = 0x99000000;


	
	
	public UploadFloatView(Context context) {
		super(context);
		init();
	}

	public UploadFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
}

	public UploadFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
}

	public UploadFloatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
}
	
	private void init(){
		progressWidth = getResources().getDimensionPixelSize(R.dimen.float_widget_progress_w);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 悬浮窗点击事件
	}

	/**
	 * Unboxed on assignment, so a null argument throws NullPointerException.
	 */
	public void setProgress(Integer progress) {
		this.progress = progress;
		invalidate();
	}

	public void setText(String text) {
		super.setText(text);
	}
	
	/**
	 * Neither this nor setProgressWidth redraws; the new value shows on the next invalidate, such
	 * as the next setProgress call.
	 */
	public void setProgressColor(int color){
		this.color = color;
	}

	public void setProgressWidth(int width) {
		this.progressWidth = width;
	}

	@Override
	public void setBackground(Drawable background) {
		return;
	}

	@Override
	public void setBackgroundColor(int color) {
		return;
	}

	@Override
	public void setBackgroundResource(int resid) {
		return;
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		return;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing before super puts the circle and ring under the text.
		customDraw(canvas);
		super.onDraw(canvas);
	}

	private void customDraw(Canvas canvas) {
		RectF rect = new RectF();
		rect.left = progressWidth/2;
		rect.top = progressWidth/2;
		//画按钮圆圈的区域
		int min = Math.min(getMeasuredHeight(), getMeasuredWidth())-progressWidth/2;
		rect.right = min;
		rect.bottom = min;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		/*画半透明的背景圆
		 */
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawArc(rect, 0, 360, true, paint);
		
		//画图标
		RectF bitmapRect = new RectF(rect);
		bitmapRect.left = min/4;
		bitmapRect.top = min/4;
		bitmapRect.right = min -min/4;
		bitmapRect.bottom =min -min/4;
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, bitmapRect, paint);
		}
		/*画进度
		 */
		RectF rectF = new RectF(rect);
		rectF.left = progressWidth/2+4;
		rectF.top = progressWidth/2+4;
		rectF.right = min-4;
		rectF.bottom = min-4;
		paint.setStrokeWidth(progressWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		// The arc starts at the 3 o'clock position and runs clockwise.
		canvas.drawArc(rectF, 0, getsweepAngle(), false, paint);

	}
	

	private float getsweepAngle() {
		return 360f * progress/100f;
	}
	
}
