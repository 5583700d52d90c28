/*
 * Draws one dot per page of the attached ViewPager's adapter, reading the count on every measure
 * and draw, so with no pager or adapter it measures to a few pixels and draws nothing. Dot centres
 * are 3 × radius apart, giving a gap of one radius between dots. As the pager's page listener it
 * updates currentPage and pageOffset from onPageScrolled when snap is off, or only from
 * onPageSelected when it is on; setCurrentItem sets both directly.
 */
package com.valrono.prirenix.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row (or column) of dots, one per pager page, in the page colour; the current page gets a dot
 * in the fill colour. Without snap the fill dot slides along while a page is dragged. A stroke
 * width above 0 rings every dot in the fill colour.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int orientation = LinearLayout.HORIZONTAL;
	private float radius;
	private boolean snap;
	private int currentPage;
	private float pageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default radius is 3 dp.
		radius = 3 * getResources().getDisplayMetrics().density;
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		requestLayout();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		// The ring shares the fill colour.
		strokePaint.setColor(color);
		invalidate();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager != null) {
			// Detaching from the earlier pager stops its page events from moving these dots.
			this.viewPager.removeOnPageChangeListener(this);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		currentPage = item;
		pageOffset = 0;
		invalidate();
	}

	private int getCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// E.g. 4 pages, radius 6: 48 + 18 = 66, plus 1 gives 67; the extra pixel covers the
		// truncation.
		int along = (int) (count * 2 * radius + Math.max(0, count - 1) * radius) + 1;
		// The across size includes the stroke width so rings are not clipped.
		int across = (int) (2 * radius + strokePaint.getStrokeWidth()) + 1;
		boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		int width = (horizontal ? along : across) + getPaddingLeft() + getPaddingRight();
		int height = (horizontal ? across : along) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		float step = 3 * radius;
		float length = count * 2 * radius + (count - 1) * radius;
		// The dots are centred in the view on both axes.
		float start = ((horizontal ? getWidth() : getHeight()) - length) / 2 + radius;
		float cross = (horizontal ? getHeight() : getWidth()) / 2f;
		for (int i = 0; i < count; i++) {
			float along = start + i * step;
			drawDot(canvas, horizontal, along, cross, pagePaint);
			if (strokePaint.getStrokeWidth() > 0) {
				drawDot(canvas, horizontal, along, cross, strokePaint);
			}
		}
		// E.g. page 1 with offset 0.5: 23 + 1.5 × 18 = 50, halfway between the second and third
		// dots.
		float current = start + (currentPage + pageOffset) * step;
		drawDot(canvas, horizontal, current, cross, fillPaint);
	}

	private void drawDot(Canvas canvas, boolean horizontal, float along, float cross, Paint paint) {
		canvas.drawCircle(horizontal ? along : cross, horizontal ? cross : along, radius, paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!snap) {
			currentPage = position;
			// The offset is the fraction dragged toward the next page, so the fill dot slides
			// smoothly.
			pageOffset = positionOffset;
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// With snap the dot jumps only once a page is selected.
		if (snap) {
			currentPage = position;
			pageOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
