/*
 * Manages one floating widget hosted by FloatWidgetService through its bound IFloatWidgetService
 * interface. addFloat binds, onServiceConnected allocates and configures the widget in setFloat,
 * then pushes a ReflectAction that was queued while unbound. showFloatWidget and
 * dismissFloatWidget toggle visibility through the service, and removeFloat deletes the widget,
 * unbinds and clears the context. Context and layout id are static, so each init call replaces
 * them for every instance.
 */
package com.valrono.prirenix.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrono.prirenix.FloatWidgetService;
import com.valrono.prirenix.IFloatWidgetService;
import com.valrono.prirenix.ReflectAction;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;

/**
 * 调用{@link FloatWidgetContainer#removeFloat()} 清除悬浮窗
 */
public class FloatWidgetContainer {

	private static Context context;
	private static int mLayoutId = 0;

	/**
	 * 0 means no widget is allocated; setFloat only works while it is 0.
	 */
	private int widgetId;
	private IFloatWidgetService iFloatWidgetService;

	private ReflectAction action;

	/**
	 * Visibility requested by addFloat, passed to the service when the widget is built, then reset
	 * to false.
	 */
	private boolean show;

	private boolean bound;

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iFloatWidgetService = IFloatWidgetService.Stub.asInterface(service);
			setFloat();
			// Applies an action that setReflectAction stored before the connection existed.
			if (action != null) {
				setReflectAction(action);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iFloatWidgetService = null;
			// Resetting the id makes the next connection allocate and configure a new widget.
			widgetId = 0;
			
		}
	};

	private FloatWidgetContainer() {
		super();
	}
	
	/**
	 * 在添加悬浮窗前都需要先调用该方法获取{@link FloatWidgetContainer}实例
	 * @param _context
	 * @param layoutId
	 */
	public static FloatWidgetContainer init(Context _context,int layoutId){
		context = _context ;
		mLayoutId = layoutId ;
		return new FloatWidgetContainer() ;
	}

	/**
	 * 设置悬浮窗属性
	 */
	private void setFloat() {
		if (widgetId == 0) {
			try {
				// A temporary id keeps widgetId at 0 if any later call throws, so a later
				// connection retries the whole setup.
				int tempId = iFloatWidgetService.allocWidgetId();
				WindowManager.LayoutParams lp = FloatWidgetService.getDefaultLayoutParams();
				lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT; 
				lp.x = 0 ;
				// With CENTER_VERTICAL gravity, y shifts the widget down from the vertical center
				// by the status bar height.
				lp.y = CommonUtils.getStatusBarHeight(context) ;
				lp.setTitle("floatview");
				iFloatWidgetService.updateViewsAndVisibilityByLayout(tempId,mLayoutId,show,lp);
				iFloatWidgetService.setWidgetMoveable(tempId, true);
				iFloatWidgetService.setMagnetic(tempId, true) ;
				iFloatWidgetService.setPositionPreferenceKey(tempId, "float_position") ;
				widgetId = tempId;
				show = false;
			} catch (Exception e) {
				Log.i("FloatWidgetContainer", "set FloatWidgetContainer failed", e);
			}
		}
	}

	/**
	 * 设置悬浮窗显示View中需要显示的控件的属性
	 * @param action
	 */
	public void setReflectAction(ReflectAction action) {
		if (iFloatWidgetService != null) {
			try {
				iFloatWidgetService.setReflectAction(widgetId, action);
				this.action = null;
			} catch (Exception e) {
			}
		} else {
			// Kept until onServiceConnected, which passes it on.
			this.action = action;
		}
	}

	/**
	 *  添加悬浮窗
	 * @param isCallAfterBlind
	 */
	public void addFloat(boolean isCallAfterBlind) {
		show = isCallAfterBlind;
		Intent intent = new Intent();
		intent.setClass(context, FloatWidgetService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
		// the widget does not exist yet when this returns.
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		bound = true;
	}

	/**
	 * 移除悬浮窗
	 */
	public void removeFloat() {
		if (iFloatWidgetService != null && widgetId != 0) {
			try {
				iFloatWidgetService.deleteWidget(widgetId);
				widgetId = 0;
			} catch (RemoteException e) {
				Log.i("FloatWidgetContainer", "show FloatWidgetContainer failed", e);
			}
		}
		// Unbinds whenever a bind was requested. Clearing context means this instance cannot
		// bind again.
		if (bound) {
			context.unbindService(conn);
			bound = false;
		}
		context = null;
	}

	/**
	 * 显示悬浮窗
	 */
	public void showFloatWidget() {
		try {
			// An already showing widget needs nothing, hence the empty branch.
			if (iFloatWidgetService != null && iFloatWidgetService.isWidgetShowing(widgetId)) {
			} else {
				if (iFloatWidgetService != null && widgetId != 0) {
					if (iFloatWidgetService != null && widgetId != 0) {
						iFloatWidgetService.showWidget(widgetId, true);
						show = true;
					}
				} else {
					// Without a connection or widget, binding with show true makes setFloat create
					// the widget visible.
					addFloat(true);
				}
			}
		} catch (RemoteException e) {
			Log.i("FloatWidgetContainer", "show FloatWidgetContainer failed", e);
		}
	}

	/**
	 *  隐藏悬浮窗
	 */
	public void dismissFloatWidget() {
		try {
			// Hides only a widget the service reports as showing.
			if (iFloatWidgetService != null && iFloatWidgetService.isWidgetShowing(widgetId)) {
				iFloatWidgetService.showWidget(widgetId, false);
			}
		} catch (RemoteException e) {
			Log.i("UploadService", "show menuSwitcher failed", e);
		}
	}


}
