/*
 * Counters kept in a string-keyed map, one key per kind such as pm and opType1 to opType8. The
 * named getters read single keys through getCount(key), getCount() sums every entry, and the add,
 * reduce, clear and clean methods change the map in place. Every method tolerates a null map:
 * reads give 0 and writes are dropped.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.utlis.Log;

import java.util.Map;

public class DynamicCountBean extends CommonBean {

	public static final String KEY_PM = "pm";
	public static final String KEY_NOTIFY = "opType1";
	public static final String KEY_FUNS = "opType2";
	public static final String KEY_AT = "opType3";
	public static final String KEY_COMMENT = "opType4";
	public static final String KEY_ZAN = "opType5";
	public static final String KEY_TOPIC = "opType8";
	public static final String KEY_CAI = "opType6";

	public Map<String, Integer> data;

	public Map<String, Integer> getData() {
		return data;
	}

	public void setData(Map<String, Integer> data) {
		this.data = data;
	}

	public int getPm() {
		return getCount(KEY_PM);

	}

	public int getNotify() {
		return getCount(KEY_NOTIFY);

	}

	public int getFuns() {
		return getCount(KEY_FUNS);

	}

	public int getAt() {
		return getCount(KEY_AT);

	}

	public int getComment() {
		return getCount(KEY_COMMENT);

	}
	
	public int getZan() {
		return getCount(KEY_ZAN);

	}
	
	public int getTopic() {
		return getCount(KEY_TOPIC);

	}
	
	public int getCai() {
		return getCount(KEY_CAI);

	}
	

	/**
	 * Returns 0 when the map is null or lacks the key, so callers never see a missing count.
	 */
	private int getCount(String key) {
		if (data != null && data.containsKey(key)) {
			return (int) data.get(key);
		}
		return 0;
	}

	/**
	 * Sums every value in the map, including keys not named above. An exception during iteration
	 * is logged, and the sum reached so far is returned.
	 */
	public int getCount() {
		int count = 0;
		try {
			if (data != null) {

				for (String key : data.keySet()) {
					count += data.get(key);
				}
			}

		} catch (Exception e) {
			Log.e("DynamicCountBean", "getCount() error, data" + data, e);
		}
		return count;
	}

	public void setCount(String key, int count) {
		if (data != null) {
			data.put(key, count);
		}
	}

	@Override
	public String toString() {
		return "DynamicCountBean{" + "data=" + data + '}';
	}

	/**
	 * An absent key is read as 0 and then stored as 1, which adds the key to the map.
	 */
	public void addCount(String key) {

		int count = getCount(key);
		if (data != null) {
			setCount(key, ++count);
		}

	}

	public void reduceCount(String key) {
		reduceCount(key, 1);
	}

	public void clearByType(String key) {
		setCount(key, 0);
	}

	/**
	 * Subtracts and clamps at zero: a stored 2 reduced by 5 becomes 0, not -3. An absent key ends
	 * up stored as 0.
	 */
	public void reduceCount(String key, int count) {

		int c = getCount(key);
		c -= count;
		if (c < 0) {
			c = 0;
		}
		setCount(key, c);
	}

	/**
	 * 所有计数 清0
	 */
	public void clean() {
		// Keeps every key but zeroes each value, unlike clearByType, which touches one key.
		if (data != null) {
			for (String key : data.keySet()) {
				data.put(key, 0);
			}
		}
	}
}
