/*
 * Calls a method on a singleton controller named in its URL. The class query parameter names the
 * class, its static getInstance supplies the object, and func names a public method taking
 * (Context, Uri), which receives the context and the full URI. getActionUri builds such app URLs.
 * Its overload that takes a callback also registers the callback in ObjectConfig and puts its key
 * under "callback", so the invoked method can find the object.
 */
package com.valrono.prirenix.action.action.operate;

import android.content.Context;
import android.net.Uri;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.action.action.Action;
import com.valrono.prirenix.action.exception.ActionExecuteException;
import com.valrono.prirenix.controllor.Controller;

import java.util.HashMap;
import java.util.Map;

/**
 * TODO:总控制器的回调对象
 */
public class ControllerAction extends Action {
	public static final String KEY = "controller/controllerAction";
	public static final String CLASS = "class";
	public static final String FUNC = "func";
	public static final String OBJECT = "obj";
	public static final String ID = "id";
	public static final String STATE = "state";
	public static final String CALLBCAK = "callback";

	@Override
	protected void doAction() throws ActionExecuteException {
		Uri uri = Uri.parse(this.url);
		String className = uri.getQueryParameter(CLASS);
		String funcName = uri.getQueryParameter(FUNC);
		try {
			Class<?> classObj = (Class<?>) Class.forName(className);
			// getInstance is invoked with a null receiver, so it must be a public static
			// no-argument method whose result casts to Controller.
			Controller controller = (Controller) classObj.getMethod("getInstance").invoke(null, new Object[] {});

			// The target must have exactly the parameter types (Context, Uri); any other signature
			// throws NoSuchMethodException.
			classObj.getMethod(funcName, Context.class, Uri.class).invoke(controller, context, uri);
		} catch (Exception e) {
			// Any reflection failure, including an exception thrown inside the controller method,
			// is wrapped with the class and method names.
			throw new ActionExecuteException("start controller method failed! class name : " + className + " method name ：" + funcName, e);
		}
	}

	public static String getActionUri(String className, String methodName, Map<String, String> param) {
		if (param == null) {
			param = new HashMap<String, String>();
		}
		// Writes into the caller's map when one is given.
		param.put(CLASS, className);
		param.put(FUNC, methodName);
		return ActionUtils.getAppActionUrl(KEY, param);
	}

	/**
	 * 注册多种Callback的方法
	 * 
	 * @param className
	 * @param methodName
	 * @param callback
	 * @param param
	 * @return
	 */
	public static String getActionUri(String className, String methodName, ObjectConfig.Configable callback, Map<String, String> param) {
		if (param == null) {
			param = new HashMap<String, String>();
		}
		if (callback != null) {
			ObjectConfig.registerObj(callback);
			// The callback stays registered in the static map until it is unregistered.
			param.put(CALLBCAK, callback.getConfigKey());
		}
		return getActionUri(className, methodName, param);
	}
}
