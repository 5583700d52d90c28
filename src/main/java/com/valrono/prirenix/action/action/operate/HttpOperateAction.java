/*
 * Opens its URL in WebViewActivity. The url field holds the whole dispatched string, as set by
 * setParameters, not a single query parameter.
 */
package com.valrono.prirenix.action.action.operate;

import com.valrono.prirenix.action.action.Action;
import com.valrono.prirenix.action.exception.ActionExecuteException;
import com.valrono.prirenix.activity.WebViewActivity;

/**
 * TODO:Http action
 */
public class HttpOperateAction extends Action {
	/** app://httpOperate?url */
	public static final String KEY = "httpOperate";

	@Override
	protected void doAction() throws ActionExecuteException {
		WebViewActivity.showWeb(context, this.url);
	}

}
