package com.valrono.prirenix.utlis;

import com.valrono.prirenix.bean.game.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏关注状态变化时通知各个监听者。state 0 为关注，1 为取消关注。
 */
public class GameAttentionHelper {

	private static GameAttentionHelper helper = new GameAttentionHelper();

	private List<OnGameAttentionStateChangeListener> listeners = new ArrayList<OnGameAttentionStateChangeListener>();

	private GameAttentionHelper() {

	}

	public static GameAttentionHelper getHelper() {
		return helper;
	}

	public void addListener(OnGameAttentionStateChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(OnGameAttentionStateChangeListener listener) {
		listeners.remove(listener);
	}

	public void onStateChange(Game game, int state) {
		for (OnGameAttentionStateChangeListener listener : listeners) {
			listener.onStateChange(game, state);
		}
	}

	public interface OnGameAttentionStateChangeListener {
		void onStateChange(Game game, int state);
	}
}
