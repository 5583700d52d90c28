/*
 * Keeps one shared, eagerly created instance that holds a list of listeners. onStateChange hands
 * the topic and its state to each listener in the order they were added.
 */
package com.valrono.prirenix.utlis;

import com.valrono.prirenix.data.TopicData;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题关注状态变化时通知各个监听者。state 0 为关注，1 为取消关注。
 */
public class TopicAttentionHelper {

	private static TopicAttentionHelper helper = new TopicAttentionHelper();

	private List<OnTopicAttentionStateChangeListener> listeners = new ArrayList<OnTopicAttentionStateChangeListener>();

	private TopicAttentionHelper() {

	}

	public static TopicAttentionHelper getHelper() {
		return helper;
	}

	public void addListener(OnTopicAttentionStateChangeListener listener) {
		// Null and already added listeners are ignored, so each listener is called once per
		// change.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(OnTopicAttentionStateChangeListener listener) {
		listeners.remove(listener);
	}

	public void onStateChange(TopicData topic, int state) {
		// Listeners must not add or remove listeners from inside onStateChange, because changing
		// the ArrayList during this loop throws ConcurrentModificationException.
		for (OnTopicAttentionStateChangeListener listener : listeners) {
			listener.onStateChange(topic, state);
		}
	}

	public interface OnTopicAttentionStateChangeListener {
		void onStateChange(TopicData topic, int state);
	}
}
