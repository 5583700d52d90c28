/*
 * Keeps a static, process-wide map of Configable objects keyed by their own config key, so that a
 * key placed in a URI can later be resolved back to the live object.
 */
package com.valrono.prirenix.action;

import android.text.TextUtils;

import java.util.HashMap;

public class ObjectConfig {

	private static final HashMap<String, Object> objMap = new HashMap<String, Object>();

	public static interface Configable {
		/**
		 * 注册对象
		 */
		public void regist();

		/**
		 * 取消注册
		 */
		public void unRegist();

		/**
		 * 获取对象的key值
		 * 
		 * @return
		 */
		public String getConfigKey();
	}

	/**
	 * 按key保存对象
	 * 
	 * @param obj
	 */
	public static void registerObj(Configable obj) {
		// A duplicate key replaces the earlier object.
		objMap.put(obj.getConfigKey(), obj);
	}

	/**
	 * 取回
	 * 
	 * @param key
	 * @return
	 */
	public static Object getObject(String key) {
		// A null or empty key returns null without a lookup.
		return TextUtils.isEmpty(key) ? null : objMap.get(key);
	}

	/**
	 * 移除已保存的对象
	 * 
	 * @param obj
	 */
	public static void unRegisterObj(Configable obj) {
		String key = obj.getConfigKey();
		if (objMap.containsKey(key)) {
			objMap.remove(key);
		}
	}
}
