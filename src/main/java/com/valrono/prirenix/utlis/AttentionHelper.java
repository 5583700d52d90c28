/*
 * A single process-wide instance keeps a list of listeners. Screens add themselves, and code that
 * changes a follow state calls onAttentionStateChange, which passes the type and user to each
 * listener in the order they were added.
 */
package com.valrono.prirenix.utlis;

import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注状态变化时通知各个监听者。type 1 为关注，2 为取消关注。
 */
public class AttentionHelper {

	private static AttentionHelper helper = new AttentionHelper();

	private List<OnAttentionStateChangeListener> listeners = new ArrayList<OnAttentionStateChangeListener>();

	private AttentionHelper() {

	}

	public static AttentionHelper getHelper() {
		return helper;
	}

	public void addListener(OnAttentionStateChangeListener listener) {
		// Null and a listener already in the list are ignored, so adding the same listener twice
		// still gives one call per change.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(OnAttentionStateChangeListener listener) {
		listeners.remove(listener);
	}

	public void onAttentionStateChange(int type, UserExtInfo userExtInfo) {
		// The list is iterated directly, so a listener must not add or remove listeners from
		// inside onStateChange.
		for (OnAttentionStateChangeListener listener : listeners) {
			listener.onStateChange(type, userExtInfo);
		}
	}

	public interface OnAttentionStateChangeListener {
		void onStateChange(int type, UserExtInfo userExtInfo);
	}
}
