package com.valrono.prirenix;

import android.view.View;

import java.lang.reflect.Method;

/**
 * A call to make on one view of a floating widget: the view's id, the method's name and parameter
 * types, and the arguments. FloatWidgetService applies it to the widget's views.
 */
public class ReflectAction {
	private int viewId;
	private String methodName;
	private Class<?>[] parameterTypes;
	private Object[] args;

	public ReflectAction(int viewId, String methodName, Class<?>[] parameterTypes, Object[] args) {
		this.viewId = viewId;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.args = args;
	}

	/**
	 * Calls the method on the view with the id under root; does nothing when root has no such
	 * view.
	 */
	public void apply(View root) throws Exception {
		View view = root.findViewById(viewId);
		if (view != null) {
			Method method = view.getClass().getMethod(methodName, parameterTypes);
			method.invoke(view, args);
		}
	}
}
