package com.valrono.prirenix.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valrono.prirenix.action.action.Action;
import com.valrono.prirenix.action.action.protocol.ProtocolAction;
import com.valrono.prirenix.action.exception.ActionNotFoundException;
import com.valrono.prirenix.utlis.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * TODO:action的工具类
 */
public class ActionUtils {
	private static final String TAG = "ActionUtils";

	/**
	 * 使用默认的action映射方式获取Action类
	 * 
	 * @param context
	 * @param key
	 * @return
	 * @throws ActionNotFoundException
	 */
	public static Action getAction(Context context, String key) throws ActionNotFoundException {
		Uri uri = Uri.parse(key);
		String protocol = uri.getScheme();
		// A key without a scheme, such as a bare "httpOperate", parses with a null scheme and is
		// rejected here.
		if (protocol == null) {
			throw new ActionNotFoundException("not found the action by the key:" + key);
		}
		ProtocolAction protocolAction = (ProtocolAction) ActionConfig.getActionName(protocol);
		if (protocolAction == null) {
			throw new ActionNotFoundException("not found the action by the key:" + key);
		}
		protocolAction.setParameters(context, key);
		Action action = protocolAction.getAction();
		if (action == null) {
			throw new ActionNotFoundException("not found the action by the key:" + key);
		} else {
			return action;
		}
	}

	/**
	 * 运行action
	 * 
	 * @param context
	 * @param key
	 */
	public static void runAction(Context context, String key) {
		// A null context or an empty key is silently ignored.
		if (context != null && !TextUtils.isEmpty(key)) {
			try {
				Action action = getAction(context, key);
				// The action runs synchronously on the calling thread.
				action.run();
			} catch (ActionNotFoundException e) {
				Log.i(TAG, "can not find any action by the key : " + key, e);
			}
		}
	}

	/**
	 * 通过actionName映射action
	 * 
	 * @param actionName
	 * @return
	 * @throws ActionNotFoundException
	 */
	public static Action getActionByActionName(String actionName) throws ActionNotFoundException {
		try {
			// Needs a fully qualified class name and an accessible no-argument constructor; any
			// reflection or cast failure is wrapped.
			return (Action) Class.forName(actionName).newInstance();
		} catch (Exception e) {
			throw new ActionNotFoundException(e);
		}
	}

	/**
	 * 获取自动映射的app规则的action链接
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static String getAppActionUrl(String key, Map<String, String> params) {
		Uri uri = Uri.parse("app://" + key);
		Uri.Builder builder = uri.buildUpon();
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		for (Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.build().toString();
	}
}
