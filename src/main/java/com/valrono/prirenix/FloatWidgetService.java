/*
 * Widget records live in one id-keyed SparseArray shared by the binder methods and onDestroy.
 * allocWidgetId makes an empty record, and updateViewsAndVisibilityByLayout inflates a layout and
 * adds its window. Moving, restoring a position, reflect actions and showing do nothing until that
 * has run. Dragging moves the window by editing the record's LayoutParams; on release it may snap
 * to a side, then saves x and y under the record's preference key.
 */
package com.valrono.prirenix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrono.prirenix.utlis.Log;

/**
 * Shows floating widgets: views laid out from a layout in windows of their own above other apps.
 * Clients bind it and drive the widgets through IFloatWidgetService, by widget id. A widget can be
 * dragged, stick to the nearer screen side, and keep its position in preferences. All calls are
 * made on the main thread; unbinding the last client removes every widget.
 */
public class FloatWidgetService extends Service {

	/**
	 * Positions are stored in this file as positionKey + "_x" and positionKey + "_y".
	 */
	private static final String PREFERENCES = "float_widget";

	private WindowManager windowManager;
	/**
	 * A record exists from allocWidgetId on; its view is null until a layout is given, and again
	 * after removeView.
	 */
	private SparseArray<Widget> widgets = new SparseArray<Widget>();
	/**
	 * Pre-incremented before use, so the first id is 1, and ids of deleted widgets are not handed
	 * out again.
	 */
	private int lastWidgetId;

	private static class Widget {
		View view;
		WindowManager.LayoutParams lp;
		boolean magnetic;
		String positionKey;
	}

	/** A wrap-content window over other apps that takes no key input. */
	public static WindowManager.LayoutParams getDefaultLayoutParams() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// From API 26 an app's window over other apps must use TYPE_APPLICATION_OVERLAY; earlier
		// levels use TYPE_PHONE.
		lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		lp.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so keys go to the app behind; not touch-modal, so touches outside the
		// widget reach the windows behind it.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return lp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		for (int i = 0; i < widgets.size(); i++) {
			removeView(widgets.valueAt(i));
		}
		widgets.clear();
		super.onDestroy();
	}

	private void removeView(Widget widget) {
		if (widget.view != null) {
			// Nulling the view marks the record as windowless, so a second removal is skipped and
			// view-based calls become no-ops.
			windowManager.removeView(widget.view);
			widget.view = null;
		}
	}

	private void savePosition(Widget widget) {
		if (widget.positionKey != null) {
			getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putInt(widget.positionKey + "_x", widget.lp.x)
					.putInt(widget.positionKey + "_y", widget.lp.y).commit();
		}
	}

	/** Moves a magnetic widget to the screen side its centre is nearer to. */
	private void stickToSide(Widget widget) {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int width = widget.view.getWidth();
		// The centre is compared with half the screen: on a 1080-wide screen a 200-wide widget at
		// x 300 has centre 400 < 540 and goes to 0; at x 500, centre 600 goes to 880.
		widget.lp.x = widget.lp.x + width / 2 < screenWidth / 2 ? 0 : screenWidth - width;
		windowManager.updateViewLayout(widget.view, widget.lp);
	}

	private final IFloatWidgetService.Stub binder = new IFloatWidgetService.Stub() {

		private Widget get(int widgetId) {
			return widgets.get(widgetId);
		}

		@Override
		public int allocWidgetId() {
			int id = ++lastWidgetId;
			widgets.put(id, new Widget());
			return id;
		}

		@Override
		public void updateViewsAndVisibilityByLayout(int widgetId, int layoutId, boolean show,
				WindowManager.LayoutParams lp) {
			Widget widget = get(widgetId);
			if (widget == null) {
				return;
			}
			// The old window goes first, so calling this again replaces the widget instead of
			// stacking a second window.
			removeView(widget);
			widget.lp = lp;
			// Inflated without a parent; the window's size comes from lp.
			widget.view = LayoutInflater.from(FloatWidgetService.this).inflate(layoutId, null);
			widget.view.setVisibility(show ? View.VISIBLE : View.GONE);
			windowManager.addView(widget.view, lp);
		}

		@Override
		public void setWidgetMoveable(int widgetId, boolean moveable) {
			final Widget widget = get(widgetId);
			if (widget == null || widget.view == null) {
				return;
			}
			if (!moveable) {
				widget.view.setOnTouchListener(null);
				return;
			}
			widget.view.setOnTouchListener(new View.OnTouchListener() {
				private float lastX, lastY;
				private boolean moved;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = event.getRawX();
						lastY = event.getRawY();
						moved = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// Deltas are in raw screen pixels since the last applied position, so they
						// add straight onto the window's x and y.
						int dx = (int) (event.getRawX() - lastX);
						int dy = (int) (event.getRawY() - lastY);
						// A 10-pixel slop separates a tap from a drag: a 6-pixel move is ignored
						// and lastX kept, so a later 12-pixel offset from the down point starts
						// the drag; after that every move applies.
						if (moved || Math.abs(dx) > 10 || Math.abs(dy) > 10) {
							moved = true;
							widget.lp.x += dx;
							widget.lp.y += dy;
							lastX = event.getRawX();
							lastY = event.getRawY();
							windowManager.updateViewLayout(widget.view, widget.lp);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// The snap comes before saving, so the stored x is the side the widget
						// ended on.
						if (moved) {
							if (widget.magnetic) {
								stickToSide(widget);
							}
							savePosition(widget);
						}
						break;
					}
					// A drag is used up here; a tap goes on to the view's click listener.
					return moved;
				}
			});
		}

		@Override
		public void setMagnetic(int widgetId, boolean magnetic) {
			Widget widget = get(widgetId);
			if (widget != null) {
				widget.magnetic = magnetic;
			}
		}

		@Override
		public void setPositionPreferenceKey(int widgetId, String key) {
			Widget widget = get(widgetId);
			if (widget == null || widget.view == null) {
				return;
			}
			widget.positionKey = key;
			SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			// Only the x key is checked; savePosition always writes x and y together.
			if (preferences.contains(key + "_x")) {
				widget.lp.x = preferences.getInt(key + "_x", widget.lp.x);
				widget.lp.y = preferences.getInt(key + "_y", widget.lp.y);
				windowManager.updateViewLayout(widget.view, widget.lp);
			}
		}

		@Override
		public void setReflectAction(int widgetId, ReflectAction action) {
			Widget widget = get(widgetId);
			if (widget != null && widget.view != null) {
				try {
					// Any failure of the reflective call is logged here, so the client's call
					// still returns normally.
					action.apply(widget.view);
				} catch (Exception e) {
					Log.i("FloatWidgetService", "reflect action failed", e);
				}
			}
		}

		@Override
		public void showWidget(int widgetId, boolean show) {
			Widget widget = get(widgetId);
			if (widget != null && widget.view != null) {
				// Hiding only changes visibility; the window stays added and keeps its position.
				widget.view.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public boolean isWidgetShowing(int widgetId) {
			Widget widget = get(widgetId);
			return widget != null && widget.view != null && widget.view.getVisibility() == View.VISIBLE;
		}

		@Override
		public void deleteWidget(int widgetId) {
			Widget widget = get(widgetId);
			if (widget != null) {
				// After removal the id is unknown, so every later call with it does nothing and
				// isWidgetShowing returns false.
				removeView(widget);
				widgets.remove(widgetId);
			}
		}
	};
}
