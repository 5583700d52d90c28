package com.valrono.prirenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按列数和行数把子 View 排成表格，各列等宽，列与列之间留 horizontalDividerWidth 的间隔。
 * autoFitColsRows 为 true 时行数随子 View 个数增加，否则只排 cols * rows 个子 View。
 */
public class SimpleTableView extends ViewGroup {

	private int cols = 1;
	private int rows = 1;
	private boolean autoFitColsRows = true;
	private int horizontalDividerWidth = 1;

	public SimpleTableView(Context context) {
		super(context);
	}

	public SimpleTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setColsAndRows(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
		requestLayout();
	}

	public void setAutoFitColsRows(boolean autoFitColsRows) {
		this.autoFitColsRows = autoFitColsRows;
		requestLayout();
	}

	public void setHorizontalDividerWidth(int horizontalDividerWidth) {
		this.horizontalDividerWidth = horizontalDividerWidth;
		requestLayout();
	}

	private int getCellCount() {
		return autoFitColsRows ? getChildCount() : Math.min(getChildCount(), cols * rows);
	}

	private int getCellWidth(int width) {
		return (width - horizontalDividerWidth * (cols - 1)) / cols;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidth = getCellWidth(widthSize);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int cellCount = getCellCount();
		int height = 0;
		int rowHeight = 0;
		for (int i = 0; i < cellCount; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// Each row is as high as its highest cell.
			if (i % cols == cols - 1 || i == cellCount - 1) {
				height += rowHeight;
				rowHeight = 0;
			}
		}
		setMeasuredDimension(widthSize, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = getCellWidth(r - l);
		int cellCount = getCellCount();
		int top = 0;
		int rowHeight = 0;
		for (int i = 0; i < cellCount; i++) {
			View child = getChildAt(i);
			int left = (i % cols) * (cellWidth + horizontalDividerWidth);
			child.layout(left, top, left + cellWidth, top + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (i % cols == cols - 1) {
				top += rowHeight;
				rowHeight = 0;
			}
		}
	}
}
