package com.valrono.prirenix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.WindowManager;

/**
 * The interface FloatWidgetService gives to the clients that bind it, in the shape of an AIDL
 * interface. The service runs in the app's own process, so asInterface hands back the service's
 * Stub itself and no call is marshalled.
 */
public interface IFloatWidgetService extends IInterface {

	/** Returns a new widget id; 0 is never used. */
	int allocWidgetId() throws RemoteException;

	/** Shows the layout as the widget's view at the given window position, visible or hidden. */
	void updateViewsAndVisibilityByLayout(int widgetId, int layoutId, boolean show, WindowManager.LayoutParams lp)
			throws RemoteException;

	void setWidgetMoveable(int widgetId, boolean moveable) throws RemoteException;

	/** A magnetic widget moves to the nearer screen side when let go. */
	void setMagnetic(int widgetId, boolean magnetic) throws RemoteException;

	/** Keeps the widget's position in preferences under this key, and restores it from there. */
	void setPositionPreferenceKey(int widgetId, String key) throws RemoteException;

	void setReflectAction(int widgetId, ReflectAction action) throws RemoteException;

	void showWidget(int widgetId, boolean show) throws RemoteException;

	boolean isWidgetShowing(int widgetId) throws RemoteException;

	void deleteWidget(int widgetId) throws RemoteException;

	abstract class Stub extends Binder implements IFloatWidgetService {
		private static final String DESCRIPTOR = "com.valrono.prirenix.IFloatWidgetService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The Stub of a service bound in this process; null for anything else. */
		public static IFloatWidgetService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IFloatWidgetService ? (IFloatWidgetService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
