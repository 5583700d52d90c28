/*
 * Shows one timeline entry: a time label taken from the first record and one HistoryValueItem row
 * per record, all inflated from grow_history_layout. After the children are drawn, dispatchDraw
 * paints a vertical line down the full measured height at cx and a two-tone dot at (cx, cy).
 * Because the painting happens after super.dispatchDraw, the line and dots sit on top of the child
 * views. Sizes are computed once in init and reused on every draw.
 */
package com.valrono.prirenix.component.level;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.sumrecord.SumRecord;
import com.valrono.prirenix.utlis.camera.DensityUtil;

import java.util.List;

public class GrowHistoryItem extends RelativeLayout {
	/**
	 * 竖线及圆点距左边的距离
	 */
	private int cx;
	
	/**
	 * 圆点距顶部的距离
	 */
	private int cy;
	
	/**
	 * 画小圆点半径
	 */
	private int smallRadius;
	
	/**
	 * 画大圆点半径
	 */
	private int bigRadius;
	
	/**
	 * 连接每天纵向连线的线宽
	 */
	private int lineWidth;
	
	/**
	 * 连接每天纵向连线的颜色
	 */
	private int lineColor = Color.parseColor("#e0e0e0");

	/**
	 * Fill of the outer dot; the small dot is drawn over it with the same centre, so it shows as a
	 * ring bigRadius minus smallRadius wide.
	 */
	private int bigDotColor = Color.parseColor("#f1f1f1");
	
	private int smallDotColor = Color.parseColor("#1fb178");
	

	private TextView time;
	private LinearLayout group;
	
	private Paint paint;
	private Context mContext;
	
	public GrowHistoryItem(Context context) {
		super(context );
		init(context);
	}
	public GrowHistoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GrowHistoryItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	@SuppressLint("NewApi")
	public GrowHistoryItem(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	/**
	 * Every constructor routes here, so the sizes and child views exist before setData or a draw;
	 * inflate with this as root attaches the layout directly to this view.
	 */
	private void init(Context context) {
		this.mContext = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cx = DensityUtil.dip2px(context, 11);
		cy = DensityUtil.dip2px(context, 30);
		smallRadius = DensityUtil.dip2px(context, 3.25f);
		bigRadius = DensityUtil.dip2px(context, 5.75f);
		lineWidth = DensityUtil.dip2px(context, 1.5f);
		View view = inflate(mContext, R.layout.grow_history_layout,this);
		time = (TextView) view.findViewById(R.id.tv_time);
		group = (LinearLayout) view.findViewById(R.id.value_group);
	}

	public void setData(List<SumRecord> data) {
		// Old rows are removed first, so a second call replaces the rows instead of appending; on
		// null or empty data the list ends up empty but the time label keeps its previous text.
		group.removeAllViews();
		if(data != null && !data.isEmpty()){
			// Only the first record's time is shown for the whole group.
			String strTime = data.get(0).getStrTime();
			time.setText(strTime);
			for (int x = 0; x < data.size(); x++) {
				HistoryValueItem item = new HistoryValueItem(mContext);
				SumRecord record = data.get(x);
				String creditName = record.getCreditRuleName();
				int credit = record.getSumCredit();
				item.setData(creditName,credit,record.getSumCount());
				group.addView(item);
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		paint.setColor(lineColor);
		 // 连接线宽
		paint.setStrokeWidth(lineWidth);
		 // 画线 默认竖向
		canvas.drawLine(cx - lineWidth / 2, 0,
				cx - lineWidth / 2, getMeasuredHeight(), paint);
		 // 画大圆 点的颜色
		paint.setColor(bigDotColor);
		// Order matters: the big dot must be drawn before the small one, or it would cover it.
		canvas.drawCircle(cx, cy, bigRadius, paint);
		 // 画小圆 点的颜色
		paint.setColor(smallDotColor);
		canvas.drawCircle(cx, cy, smallRadius, paint);
	}

}
