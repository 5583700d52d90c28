/*
 * Lays its children out as a grid of equal square cells, with a column count and a gap taken from
 * XML attributes (three columns and no gap by default). onMeasure derives the cell size and row
 * count from the given width and stores them in fields. onLayout reads those fields back to place
 * each child row by row, so layout relies on a prior measure pass. Clicks on children are reported
 * to an item listener as child positions.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valrono.prirenix.R;

public class ImageGroupView extends ViewGroup {
	
	private static final int COLUMN_COUNT = 3;
	
	/**
	 * Gap in pixels, used both between columns and between rows.
	 */
	private int deviderSpacing;
	
	private int columnCount;
	
	private int widthSize;
	
	private int heightSize;
	
	private int lineCount;
	
	private int childCount;
	
	private int itemSize;
	
	private OnItemClickListener onItemClickListener;
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				int index = (Integer) v.getTag();
				onItemClickListener.onItemClicked(index);
			}
		}
	};

	public ImageGroupView(Context context) {
		super(context);
		init(context, null);
	}

	public ImageGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ImageGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ImageGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageGroupView);
		deviderSpacing = (int) (typedArray.getDimension(R.styleable.ImageGroupView_imageGroupDividerSpacing, 0));
		columnCount = typedArray.getInt(R.styleable.ImageGroupView_imageGroupColumnCount, COLUMN_COUNT);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// The width left after the gaps is shared among the columns; e.g. width 300, gap 12 and 3
		// columns give (300 - 24) / 3 = 92.
		itemSize  = (int) ((widthSize - deviderSpacing * (float) (columnCount - 1)) / columnCount);
		int childSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
		childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.measure(childSpec, childSpec);
		}
		// Rounds the row count up: 7 children in 3 columns give 2 full rows plus 1 for the
		// remainder, so 3 rows and a height of 92 * 3 + 12 * 2 = 300.
		lineCount = childCount / columnCount;
		lineCount = (childCount % columnCount == 0) ? lineCount : (lineCount + 1);
		heightSize = itemSize * lineCount + deviderSpacing * (lineCount - 1);
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		int indext = 0;
		for (int i = 0; i < lineCount; i++) {
			int bottom = top + itemSize;
			int left = 0;
			int leftCount = childCount - indext;
			// A full row takes columnCount children and the last partial row takes the remainder,
			// e.g. the single seventh child of 7.
			int lineSize = (leftCount / columnCount >= 1) ? columnCount : (leftCount % columnCount);
			for (int j = 0; j < lineSize; j++) {
				int right = left + itemSize;
				View child = getChildAt(indext);
				child.layout(left, top, right, bottom);
				indext ++;
				left += deviderSpacing + itemSize;
			}
			top += deviderSpacing + itemSize;
		}
	}

	/**
	 * Only children present at this moment get a position tag and the shared click handler, so
	 * call this after all children are added.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setTag(i);
			child.setOnClickListener(mOnClickListener);
		}
	}

	public interface OnItemClickListener {
		void onItemClicked(int postion);
	}
}
