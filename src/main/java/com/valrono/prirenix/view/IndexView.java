/*
 * Shows a vertical column of text labels, one TextView per string passed to addIndex, and reports
 * which label a finger is over while it touches or drags along the column. Labels are stacked top
 * to bottom and centered horizontally. When their natural heights don't fit, each is squeezed to
 * an equal share of the available height. A touch is mapped to a row by dividing its y position by
 * the first label's measured height, so the mapping relies on every row being measured alike.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrono.prirenix.R;

import java.util.ArrayList;
import java.util.List;

public class IndexView extends ViewGroup implements View.OnTouchListener{

	private static final String TAG = IndexView.class.getSimpleName();
	
	private List<View> indexList = new ArrayList<View>();
	
	private OnIndexTouchedListener onIndexTouchedListenner;
	
	private String[] indexArray;
	
	/**
	 * Row last reported to the listener; -1 means none yet in this touch.
	 */
	private int currentIndex = -1;
	
	/**
	 * Text appearance style resource for the labels, or -1 to keep the TextView default.
	 */
	private int apperance = -1;
	
	public IndexView(Context context) {
		super(context);
		init(context, null);
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public IndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public IndexView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOnTouchListener(this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndexView);
		apperance = typedArray.getResourceId(R.styleable.IndexView_indexTextAppearance, -1);
		typedArray.recycle();
	}

	public void setOnIndexTouchedListenner(OnIndexTouchedListener onIndexTouchedListenner) {
		this.onIndexTouchedListenner = onIndexTouchedListenner;
	}
	
	public OnIndexTouchedListener getOnIndexTouchedListenner() {
		return onIndexTouchedListenner;
	}

	public void addIndex(String[] indexArray) {
		this.indexArray = indexArray;
		if (indexArray == null) {
			throw new IllegalArgumentException("index can not be null!");
		}
		initTextView();
	}

	/**
	 * Like the array version, each call appends new labels after any existing ones rather than
	 * replacing them.
	 */
	public void addIndex(List<String> indexArray) {
		if (indexArray == null) {
			throw new IllegalArgumentException("index can not be null!");
		}
		this.indexArray = new String[indexArray.size()];
		int len = indexArray.size();
		for (int i = 0; i < len; i++) {
			this.indexArray[i] = indexArray.get(i);
		}
		initTextView();
	}

	/**
	 * indexList keeps the labels in the same order they are added as children, so a touched row
	 * index maps to its label text.
	 */
	private void initTextView() {
		if (indexArray != null) {
			for (int i = 0; i < indexArray.length; i++) {
				TextView textView = new TextView(getContext());
				textView.setText(indexArray[i]);
				textView.setGravity(Gravity.CENTER);
				if (apperance != -1) {
					textView.setTextAppearance(getContext(), apperance);
				}
				indexList.add(textView);
				addView(textView);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = 0;
		if (getChildCount() > 0) {
			int widthSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.AT_MOST);
			int heightSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.AT_MOST);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthSpec, heightSpec);
				height += child.getMeasuredHeight();
			}
		}
		
		// The natural height is used when it fits; otherwise the view takes the full available
		// height and every label is remeasured to fit it.
		if (height <= heightSize) {
			setMeasuredDimension(widthSize, height);
		}else {
			setMeasuredDimension(widthSize, heightSize);
			reMeasureChild(heightSize);
		}
	}
	
	private void reMeasureChild(int heightSize) {
		if (getChildCount() > 0) {
			int widthSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.AT_MOST);
			// Each label gets an equal share with the remainder dropped: 800 px for 26 labels
			// gives each exactly 30 px, leaving 20 px unused at the bottom.
			int heightSpec = MeasureSpec.makeMeasureSpec(heightSize / getChildCount(), MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthSpec, heightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int parentWidth = getMeasuredWidth();
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int left = (parentWidth - childWidth) / 2;
			// A label wider than the view starts at the left edge instead of at a negative offset.
			left = (left > 0) ? left : 0;
			int right = left + childWidth;
			int bottom = top + childHeight;
			child.layout(left, top, right, bottom);
			top = bottom;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int index;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelected(true);
			// A new touch reports its row even when it is the one last reported.
			currentIndex = -1;
			break;
		case MotionEvent.ACTION_UP:
			setSelected(false);
			break;
		}
		
		// Runs for every event, including moves, but the listener fires only when a touch starts or
		// the row changes.
		index = getIndex(event);
		// A y below the last row yields an index past the end of the list and is ignored.
		if (index < indexList.size() && index != currentIndex) {
			currentIndex = index;
			if (onIndexTouchedListenner != null) {
				onIndexTouchedListenner.onIndexTouched(index, ((TextView) indexList.get(index)).getText().toString());
			}
		}
		return true;
	}
	
	private int getIndex(MotionEvent event) {
		int index = 0;
		if (indexList != null && indexList.size() != 0) {
			int y = (int) event.getY();
			if (y >= 0) {
				View child = indexList.get(0);
				int height = child.getMeasuredHeight();
				// Integer division gives the row; e.g. with 30 px rows y = 45 gives 1 and y = 20
				// gives 0.
				index = y / height;
				// A y exactly on a boundary after the first row belongs to the row above, so y =
				// 60 gives 1, not 2; a negative y stays at row 0.
				index = index == 0 ? index : (y % height == 0 ? (y / height) -1 : (y / height));
			}
		}
		return index;
	}
	
	public interface OnIndexTouchedListener {
		void onIndexTouched(int index, String indexString);
	}
}
