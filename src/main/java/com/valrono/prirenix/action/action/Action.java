/*
 * Base class for actions that can be dispatched. Callers set the context and URL, and run then
 * calls doAction and clears both fields in a finally block, so each setParameters call feeds a
 * single run. ActionExecuteException is logged, not rethrown.
 */
package com.valrono.prirenix.action.action;

import android.content.Context;

import com.valrono.prirenix.action.exception.ActionExecuteException;
import com.valrono.prirenix.utlis.Log;

/**
 * TODO:更高效的操作Action,包括 分发,操作
 */
public abstract class Action implements Runnable {
	public static final String URL = "url";
	public static final String PARAMS = "params";
	public static final String CALLBACK = "callback";
	public static final String CLASS = "class";
	public static final String ACTION_APP = "prirenix://";

	protected String url;
	protected Context context;

	/**
	 * 设置参数
	 * 
	 * @param context
	 * @param url
	 */
	public void setParameters(Context context, String url) {
		this.url = url;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			doAction();
		} catch (ActionExecuteException e) {
			Log.i(getClass().getName(), e.getMsg(), e.getException());
		} finally {
			// Cleared even after a failure, so the shared instance does not keep holding the
			// context.
			destroyParameters();
		}
	}

	/**
	 * 清空相关参数
	 */
	protected void destroyParameters() {
		this.url = null;
		this.context = null;
	}

	/**
	 * 实际的action方法操作
	 * 
	 * @throws ActionExecuteException
	 */
	protected abstract void doAction() throws ActionExecuteException;
}
