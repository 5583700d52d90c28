/*
 * Builds a fixed registry at class load that maps URI schemes and operate-action keys to single
 * shared Action instances. getActionName looks these up by exact, case-sensitive key. Scheme keys
 * hold protocol actions, which ActionUtils casts to ProtocolAction, and the other keys hold
 * actions that do the work directly. http and https use the same class but get separate instances.
 */
package com.valrono.prirenix.action;

import com.valrono.prirenix.action.action.Action;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.action.action.operate.HttpOperateAction;
import com.valrono.prirenix.action.action.protocol.AppProtocolAction;
import com.valrono.prirenix.action.action.protocol.PrireNixProtocolAction;
import com.valrono.prirenix.action.action.protocol.HttpProtocolAction;

import java.util.HashMap;
import java.util.Map;

/**
 * TODO:装载action和action的一个映射关系
 */
public class ActionConfig {

	private static final String APP_PROTOCOL = "app";

	private static final String PRIRENIX_PROTOCOL = "prirenix";

	private static final String HTTP_PROTOCOL = "http";

	private static final String HTTPS_PROTOCOL = "https";

	/**
	 * Each key holds one instance reused by every lookup, so parameters set on it carry over until
	 * the next caller sets new ones.
	 */
	private static final Map<String, Action> actions = new HashMap<String, Action>();

	// 静态初始化
	static {

		actions.put(APP_PROTOCOL, new AppProtocolAction());

		actions.put(HTTP_PROTOCOL, new HttpProtocolAction());

		actions.put(HTTPS_PROTOCOL, new HttpProtocolAction());

		actions.put(PRIRENIX_PROTOCOL, new PrireNixProtocolAction());

		actions.put(HttpOperateAction.KEY, new HttpOperateAction());
		
		actions.put(ControllerAction.KEY , new ControllerAction());
		
		actions.put(ActivityOperateAction.KEY, new ActivityOperateAction());
	}

	/**
	 * 获取分发的action对象
	 * 
	 * @param key
	 * @return
	 */
	public static Action getActionName(String key) {
		// Returns null for any unregistered key.
		return actions.get(key);
	}

}
