/*
 * Single shared Game cache that merges updates. When a Game with the same game id is already
 * stored, add copies the new data into it through setGame instead of storing a new object.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.game.Game;

public class GameInfoCache extends AbstractCache<Game> {

	private static GameInfoCache cache;

	private GameInfoCache() {
	}

	public static GameInfoCache getInstance() {
		if (cache == null) {
			cache = new GameInfoCache();
		}
		return cache;
	}

	@Override
	public void add(Long key, Game game) {
		// The lookup uses the game's own id rather than key. A null game fails here before the
		// base null check is reached.
		long gameId = game.getGameId();
		Game oriGame = this.get(gameId);
		if (oriGame != null) {
			oriGame.setGame(game);
		} else {
			super.add(key, game);
		}

	}

	@Override
	public void delete(Long key) {
		super.delete(key);
	}

	@Override
	public void setCacheSize(int size) {
		super.setCacheSize(size);
	}
}
