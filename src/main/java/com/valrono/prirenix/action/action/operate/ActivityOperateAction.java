/*
 * Starts the activity named by the class query parameter of its URL and passes the whole URI as
 * the intent data. getActivityActionUrl builds such URLs under the app scheme with this action's
 * key.
 */
package com.valrono.prirenix.action.action.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.Action;
import com.valrono.prirenix.action.exception.ActionExecuteException;

import java.util.HashMap;
import java.util.Map;

/**
 * TODO:专门用来启动Activity的ACTION
 */
public class ActivityOperateAction extends Action {
	public static final String KEY = "activity/ActivityOperateAction";
	public static final String CLASS = "class";

	@Override
	protected void doAction() throws ActionExecuteException {
		Uri uri = Uri.parse(this.url);
		String className = uri.getQueryParameter(Action.CLASS);
		try {
			Class<?> classObj = (Class<?>) Class.forName(className);
			Intent intent = new Intent();
			intent.setClass(context, classObj);
			intent.setData(uri);
			// startActivity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			// An unknown or missing class name, or a failed launch, is reported as an execution
			// failure.
			throw new ActionExecuteException("start activity failed!", e);
		}

	}

	public static String getActivityActionUrl(String className, Map<String, String> param) {
		if (param == null) {
			param = new HashMap<String, String>();
		}
		// Writes into the caller's map when one is given.
		param.put(CLASS, className);
		return ActionUtils.getAppActionUrl(KEY, param);
	}

}
