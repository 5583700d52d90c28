/*
 * Supplies game lists to callers from either GameCache or the server, through ClientUtils. The
 * full catalogue is fetched only when the cache is empty, and is then stored along with the
 * response's current time, which is sent as the version on the next fetch. The followed list is
 * served from the cache once a follow sync has succeeded, which loadGamesFromServer records in
 * preferences. Callers get a map keyed by game id through GameCallBack, or a plain list of another
 * user's follows through GameCallBack2.
 */
package com.valrono.prirenix.manager;

import android.content.Context;
import android.util.Log;

import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.game.FollowGameList;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.database.GameCache;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameManager {
	private static final String TAG = GameManager.class.getSimpleName();
	private static final String TYPT_FOLLOW_GAMES = "follow_games";
	private static final String TYPE_ALL_GAMES = "all_games";
	private Context context;
	private GameCache gameCache;

	public GameManager(Context context) {
		this.context = context;
		gameCache = GameCache.getInstance(context);
	}

	/**
	 * Answers synchronously from the cache when it holds any game, and only an empty or missing
	 * map triggers a server load.
	 */
	public void getAllGames(GameCallBack callBack) {
		Map<Long, Game> gameMap = gameCache.getGames();
		if (gameMap == null || gameMap.size() == 0) {
			loadGamesFromServer(callBack, TYPE_ALL_GAMES);
		} else {
			if (callBack != null) {
				callBack.onGameCallBack(gameMap);
			}
		}
	}

	public void getFollowFromServer(GameCallBack callBack) {
		loadGamesFromServer(callBack, TYPT_FOLLOW_GAMES);
	}

	public void getFollowGames(GameCallBack callBack) {
		// The flag is set only after a successful follow fetch, so until then every call goes to
		// the server.
		if (PreferenceUtils.isFollowedGameSyncSuccess(context)) {
			Map<Long, Game> gameMap = gameCache.getFollowGames();
			if (callBack != null) {
				callBack.onGameCallBack(gameMap);
			}
		} else {
			loadGamesFromServer(callBack, TYPT_FOLLOW_GAMES);
		}
	}

	public void getFollwGames(long userId, GameCallBack2 callBack) {
		loadGameFromServer(callBack, userId);
	}

	public void deleteFollows(Game game) {
		gameCache.deleteFollows(game);
	}

	public void deleteFollows(List<Game> games) {
		gameCache.deleteFollows(games);
	}

	public void addFollows(Game game) {
		gameCache.addFollow(game);
	}

	/**
	 * Refreshes the full catalogue with no callback, so the result only updates the cache and the
	 * stored version.
	 */
	public static void syncGame(Context context) {
		GameManager manager = new GameManager(context);
		manager.loadGamesFromServer(null, TYPE_ALL_GAMES);
	}

	private void loadGamesFromServer(final GameCallBack callBack,
			final String type) {
		// Without a usable network the callback fails at once and no request is made.
		if (!CommonUtils.isNetworkCanUse(context)) {
			if (callBack != null) {
				callBack.onFailed();
			}
			return;
		}
		String url = "";
		if (TYPT_FOLLOW_GAMES.equals(type)) {
			long userId = AccountManager.getInsatnce().getAccountInfo()
					.getUserId();
			// Integer.MAX_VALUE as the page size asks for every followed game of the current
			// account in one page.
			int pageSize = Integer.MAX_VALUE;
			int pageNo = 1;
			url = CommonUrl.getFollowGamesUrl(userId, pageNo, pageSize);
		} else if (TYPE_ALL_GAMES.equals(type)) {
			url = CommonUrl.getGamesByVersionUrl(getGameVersion());
		}
		ClientUtils.get(url, new ClientUtils.RequestCallback<FollowGameList>() {

			@Override
			public void onSuccess(FollowGameList beans) {
				List<Game> games = beans.getGames();
				if (games == null) {
					games = new ArrayList<Game>();
				}
				if (callBack != null) {
					// Games that share an id collapse into one map entry, with the later one
					// winning. The callback runs before the cache is updated below.
					Map<Long, Game> map = new HashMap<Long, Game>();
					for (Game game : games) {
						map.put(game.getGameId(), game);
					}
					callBack.onGameCallBack(map);
				}
				if (TYPT_FOLLOW_GAMES.equals(type)) {
					Log.i(TAG, "===list====" + games + "===========" + type);
					gameCache.addFollow(games);
					PreferenceUtils.setFollowedGameSyncSuccess(context, true);
				} else if (TYPE_ALL_GAMES.equals(type)) {
					Log.i(TAG, "===list====" + games + "===========" + type);
					gameCache.addGames(games);
					// The server's current time becomes the version passed to getGamesByVersionUrl
					// on the next full fetch.
					setGameVersion(beans.getCurrentTime());
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				if (callBack != null) {
					callBack.onFailed();
				}
			}
		}, FollowGameList.class);
	}

	/**
	 * Unlike loadGamesFromServer, this takes any user id, skips the network check, caps the page
	 * at 1000 games and writes nothing to the cache.
	 */
	private static void loadGameFromServer(final GameCallBack2 callBack,
			long userId) {
		int pageSize = 1000;
		int pageNo = 1;
		String url = CommonUrl.getFollowGamesUrl(userId, pageNo, pageSize);
		ClientUtils.get(url, new ClientUtils.RequestCallback<FollowGameList>() {

			@Override
			public void onSuccess(FollowGameList beans) {
				List<Game> games = beans.getGames();
				if (games == null) {
					games = new ArrayList<Game>();
				}
				if (callBack != null) {
					callBack.onGameCallBack(games);
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				if (callBack != null) {
					callBack.onFailed();
				}
			}

		}, FollowGameList.class);
	}

	public interface GameCallBack2 {
		public void onGameCallBack(List<Game> games);

		public void onFailed();
	}

	public interface GameCallBack {
		public void onGameCallBack(Map<Long, Game> games);

		public void onFailed();
	}

	private void setGameVersion(String currentTime) {
		PreferenceUtils.setGameVersion(context, currentTime);
	}

	private String getGameVersion() {
		return PreferenceUtils.getGameVersion(context);
	}
}
