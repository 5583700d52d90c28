/*
 * Wraps the given adapter so each row view becomes a SwipeRow: the adapter's view plus a strip of
 * TextView buttons built once per row from the SwipeMenuCreator. dispatchTouchEvent records the
 * down point and, when another row is open, closes it and swallows that gesture;
 * onInterceptTouchEvent and onTouchEvent both call swipe, which turns a mostly horizontal drag
 * past the touch slop into a sideways slide of the touched row. On release the row snaps fully
 * open if dragged past half its menu width, otherwise shut. openRow names the one open row;
 * getView clears it when that row is recycled.
 */
package com.valrono.prirenix.view.swipeLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.prirenix.pulltorefresh.LoadMoreListView;

import java.util.List;

/**
 * Load-more list whose rows slide sideways to show a menu built by the SwipeMenuCreator. Swipe
 * direction 1 (the default) slides a row left to show the menu on its right; -1 slides it right to
 * show the menu on its left. Only one row stays open; touching anywhere else closes it. When
 * onMenuItemClick returns false the row closes after the click.
 */
public class SwipeMenuListView extends LoadMoreListView {

    /**
     * position is the adapter position stored on the row by getView; index is the button's place
     * in the menu; true keeps the row open.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * With 1 row offsets stay in [-menuWidth, 0], with -1 in [0, menuWidth].
     */
    private int direction = 1;
    /**
     * Distance a finger must move before the gesture can count as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Row translation when the swipe began, so dragging an open row continues from its open
     * position.
     */
    private float startOffset;
    private boolean swiping;
    /**
     * Set when a down only closed the open row; it stays set until the next down, so the whole
     * gesture is swallowed.
     */
    private boolean blocked;
    /**
     * Row under the down point, or null when there is none or the child there is not a SwipeRow.
     */
    private SwipeRow touchedRow;
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setSwipeDirection(int direction) {
        // Any negative value becomes -1; zero and positive values become 1.
        this.direction = direction < 0 ? -1 : 1;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null passes through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down resets all per-gesture state.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            blocked = false;
            touchedRow = rowAt(ev.getX(), ev.getY());
            // The open row closes unless the touch lands on that same row's menu, so a tap on its
            // buttons still reaches them.
            if (openRow != null && !(touchedRow == openRow && openRow.isInMenu(ev.getX()))) {
                // The touch only closes the open row: no click, no scroll.
                openRow.smoothTo(0);
                openRow = null;
                blocked = true;
            }
        }
        // Returning true without calling super keeps every event of a blocked gesture from the
        // list and its children.
        return blocked || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once swipe claims a move, the list intercepts and later events arrive in onTouchEvent,
        // which runs the same swipe logic.
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // E.g. slop 16: dx 20 with dy 5 starts a swipe; dx 20 with dy 25 leaves the
                // vertical scroll to the list. A row with menuWidth 0 never swipes.
                if (!swiping && touchedRow != null && touchedRow.menuWidth > 0 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    startOffset = touchedRow.content.getTranslationX();
                    // Restarting from here keeps the row from jumping by the slop distance.
                    downX = ev.getX();
                    dx = 0;
                    // Keeps ancestors from taking the gesture while the row slides.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A cancel copy ends the list's own press and scroll handling, so the drag
                    // gives no item click or pressed state.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchedRow.setOffset(startOffset + dx);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // menuWidth / 2 is integer division; e.g. menuWidth 200: translation -120
                    // opens to -200, -80 closes to 0.
                    boolean open = Math.abs(touchedRow.content.getTranslationX()) > touchedRow.menuWidth / 2;
                    touchedRow.smoothTo(open ? -direction * touchedRow.menuWidth : 0);
                    // Any other open row was already closed on the down.
                    openRow = open ? touchedRow : null;
                    return true;
                }
                // A non-swipe up returns false so the list handles clicks as usual.
                break;
        }
        return false;
    }

    private SwipeRow rowAt(float x, float y) {
        // pointToPosition gives an adapter position; subtracting the first visible position gives
        // the child index.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /**
     * A row: the adapter's view with the menu laid out just outside its left or right edge. Both
     * move together through translationX.
     */
    private class SwipeRow extends ViewGroup {
        /**
         * Replaced by setContent when the adapter returns a different view for a recycled row.
         */
        View content;
        /**
         * Filled once in the constructor; the same menu object is passed to the click listener.
         */
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        /**
         * Sum of item widths in pixels; 0 when there is no creator or no items, which disables
         * swiping.
         */
        int menuWidth;
        /**
         * Rewritten on each getView and read at click time, so a recycled row reports its current
         * position.
         */
        int position;
        private ValueAnimator animator;

        SwipeRow(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            menuView = new LinearLayout(context);
            // The creator runs once per SwipeRow, not on every getView.
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setId(item.getId());
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row stays open only when a listener exists and returns true.
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            smoothTo(0);
                            // Cleared only if openRow still points at this row.
                            if (openRow == SwipeRow.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        void setContent(View newContent) {
            if (newContent != content) {
                removeView(content);
                content = newContent;
                // Index 0 keeps the content below menuView in drawing order.
                addView(content, 0);
            }
            // Copying the tag keeps listeners that read getTag on the row view working.
            setTag(content.getTag());
            // Stopping any animation and resetting to 0 means a recycled row never shows the
            // previous item open.
            if (animator != null) {
                animator.cancel();
            }
            setOffset(0);
        }

        void setOffset(float offset) {
            float limit = menuWidth;
            // E.g. direction 1, menuWidth 200: -250 clamps to -200 and 30 to 0; direction -1 gives
            // [0, 200].
            offset = direction > 0 ? Math.max(-limit, Math.min(0, offset)) : Math.max(0, Math.min(limit, offset));
            content.setTranslationX(offset);
            // Moving both together slides the menu, laid out outside the row, into view beside the
            // content.
            menuView.setTranslationX(offset);
        }

        void smoothTo(float target) {
            if (animator != null) {
                animator.cancel();
            }
            // Starting from the current translation lets an interrupted slide continue without a
            // jump.
            animator = ValueAnimator.ofFloat(content.getTranslationX(), target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        boolean isInMenu(float x) {
            // Visible left of the menu; e.g. width 1080, menuWidth 200, direction 1 and open at
            // -200: x in [880, 1080) counts as menu.
            float left = menuView.getLeft() + menuView.getTranslationX();
            return x >= left && x < left + menuWidth;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = content.getLayoutParams();
            // A positive fixed height in the content's params is used exactly; otherwise the
            // content picks its own height, and the menu is then measured to match it.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(widthMeasureSpec, heightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Width comes from the list's spec; height is the content's.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // Direction 1 puts the menu just past the right edge, -1 just before the left edge at
            // -menuWidth; either way it is hidden until translated.
            int menuLeft = direction > 0 ? width : -menuWidth;
            menuView.layout(menuLeft, 0, menuLeft + menuWidth, content.getMeasuredHeight());
        }
    }

    /**
     * Wraps every adapter view in a SwipeRow; the row carries the adapter view's tag, so item
     * click listeners that read view.getTag() keep working.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView comes from this adapter, so it is a SwipeRow; the wrapped adapter gets
            // back its own inner view to reuse.
            SwipeRow row = (SwipeRow) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new SwipeRow(getContext(), content);
            }
            // setContent below resets the recycled row to closed, so it can no longer be openRow.
            if (row == openRow) {
                openRow = null;
            }
            row.setContent(content);
            row.position = position;
            return row;
        }

        /**
         * The remaining methods delegate unchanged, so counts, ids, view types and observers match
         * the wrapped adapter and its change notices reach the list.
         */
        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
