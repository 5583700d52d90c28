/*
 * Lets the user drag grid cells to new places. A long press draws the cell into dragBitmap and has
 * the DragGridBaseAdapter hide that cell. While dragBitmap exists, onTouchEvent reorders the
 * adapter's items as the finger crosses cells, and dispatchDraw paints the copy under the finger.
 * Lifting or cancelling the gesture unhides the cell and frees the copy. touchX and touchY are
 * updated for every event in dispatchTouchEvent, and both the long-press and the drawing code read
 * them.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valrono.prirenix.adapter.DragGridBaseAdapter;

/**
 * GridView whose cells can be reordered: a long press lifts the cell, a copy follows the finger
 * and the adapter (a DragGridBaseAdapter) moves the item each time the finger enters another cell.
 */
public class DragGridView extends GridView {

	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();
	/**
	 * Adapter position the dragged item holds now; it follows the item as it is moved.
	 */
	private int dragPosition = INVALID_POSITION;
	private float touchX;
	private float touchY;
	/**
	 * Where the finger grabbed the cell, so the copy keeps that spot under the finger.
	 */
	private float offsetX;
	private float offsetY;

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// 200 of 255 makes the dragged copy partly see-through.
		dragPaint.setAlpha(200);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// With any other adapter the long press is not consumed and no drag starts.
				if (!(getAdapter() instanceof DragGridBaseAdapter)) {
					return false;
				}
				dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(dragBitmap));
				// A finger at x 150 on a cell whose left is 100 gives an offset of 50, so the copy
				// is drawn at touchX − 50.
				offsetX = touchX - view.getLeft();
				offsetY = touchY - view.getTop();
				dragPosition = position;
				((DragGridBaseAdapter) getAdapter()).setHideItem(position);
				// Stops a scrolling parent from taking over the gesture while dragging.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Recorded for every event before the grid handles it, so the long-press listener and
		// dispatchDraw read the latest finger position.
		touchX = ev.getX();
		touchY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragBitmap == null) {
			// Without a drag, the grid scrolls and clicks as usual.
			return super.onTouchEvent(ev);
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				// Dragging item 2 onto cell 5 calls reorderItems(2, 5) and hides 5, where the
				// dragged item now sits; later moves start from 5.
				if (position != INVALID_POSITION && position != dragPosition) {
					adapter.reorderItems(dragPosition, position);
					adapter.setHideItem(position);
					dragPosition = position;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				adapter.setHideItem(INVALID_POSITION);
				// The copy is freed here, and the null that follows ends the drag mode.
				dragBitmap.recycle();
				dragBitmap = null;
				dragPosition = INVALID_POSITION;
				invalidate();
				break;
		}
		// Every event during a drag is consumed, so the grid does not scroll under the finger.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn after the children so the copy stays on top of every cell.
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
