/*
 * Keeps unread counts per operation type as strings in a map, and reads them either one named key
 * at a time or summed across the whole map.
 */
package com.valrono.prirenix.bean.notify;

import android.text.TextUtils;

import com.valrono.prirenix.bean.CommonBean;

import java.util.Map;

/**
 * @Description: 获取消息未读数
 */
public class NotifyCountBean extends CommonBean {
	
	private static final String OPTYPE1 = "opType1";
	private static final String OPTYPE2 = "opType2";
	private static final String OPTYPE3 = "opType3";
	private static final String OPTYPE4 = "opType4";
	private static final String OPTYPE5 = "opType5";
	private static final String OPTYPE6 = "opType6";
	
	private Map<String, String> data;
	
	public String getOpType2() {
		return getValue(OPTYPE2);
	}
	
	/**
	 * Turns a missing or empty entry into "" so a named getter returns "" rather than null for
	 * that key.
	 */
	private String getValue(String key) {
		String value = data.get(key);
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		return value;
	}
	
	public String getOpType1() {
		return getValue(OPTYPE1);
	}
	
	public String getOpType6() {
		return getValue(OPTYPE6);
	}
	
	public String getOpType5() {
		return getValue(OPTYPE5);
	}
	
	public String getOpType4() {
		return getValue(OPTYPE4);
	}
	
	public String getOpType3() {
		return getValue(OPTYPE3);
	}
	
	public Map<String, String> getData() {
		return data;
	}
	
	public void setData(Map<String, String> data) {
		this.data = data;
	}
	
	/**
	 * Sums every entry in the map, not only the six named keys, and skips empty values; for
	 * example opType1="3", opType2="", opType5="2" gives 5, while a non-numeric value throws
	 * NumberFormatException.
	 */
	public int getCount() {
		int count = 0;
		for (String key : data.keySet()) {
			String value = data.get(key);
			if (!TextUtils.isEmpty(value)) {
				count += Integer.parseInt(value);
			}
		}
		return count;
	}
}
