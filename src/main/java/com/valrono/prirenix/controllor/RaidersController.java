/*
 * Singleton controller for raiders search: it keeps raiders search history in SearchHistoryCache
 * and fetches paged raider search results over HTTP. Methods that take a Uri read the history id
 * from a query parameter and report it through the inherited addData or deleteData with a
 * DataNotifier type. Network responses are unwrapped from RaidersBean down to RaidersResult before
 * they reach the caller.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.net.Uri;

import com.valrono.prirenix.bean.gl.Raider;
import com.valrono.prirenix.bean.gl.RaidersBean;
import com.valrono.prirenix.bean.gl.RaidersHistory;
import com.valrono.prirenix.bean.gl.RaidersResult;
import com.valrono.prirenix.database.SearchHistoryCache;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.List;
import java.util.Map;

public class RaidersController extends Controller {
	public static RaidersController raidersController;

	/**
	 * These fixed values go into the search URL; count also caps how many history rows
	 * getSearchHistory reads.
	 */
	public static final int type = 4;
	public static final int count = 20;
	private final static String TAG = "RaidersController";

	public final static String EXTRA_HISTORY_ID = "extra_history_id";
	public final static String EXTRA_KEYWORD = "extra_keyword";
	public final static String EXTRA_PAGE = "extra_page";
	public final static String EXTRA_MAX_ID = "extra_max_id";
	public final static String EXTRA_GAME_ID = "extra_game_id";
	public final static String EXTRA_GL_GAME_ID = "extra_gl_game_id";
	public final static String EXTRA_RELATED_GAME = "extra_related_game";

	private final static String NAME = RaidersController.class.getName();

	public final static String FUN_DELETE_RAIDER_BY_ID = "deleteRaidersHistoryById";
	public final static String FUN_DO_SEARCH = "doSearch";

	private RaidersController() {
		super();
	}

	/**
	 * The instance is created on the first call, and later calls return the same one held in the
	 * public static field.
	 */
	public static RaidersController getInstance() {
		if (raidersController == null) {
			raidersController = new RaidersController();
		}
		return raidersController;
	}

	public void getSearchHistory(final Context con, final ClientUtils.RequestCallback<List<RaidersHistory>> callback) {
		// The cache is read on a new thread and the callback runs on the main thread; a null
		// callback skips the read.
		new Thread() {
			@Override
			public void run() {
				if (callback != null) {
					List<RaidersHistory> raidersHistories = SearchHistoryCache.getInstance(con).getRaidersAllHistory(count);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(raidersHistories);
						}
					});
				}
			}
		}.start();
	}

	public void insertRaidersHistroy(Context con, RaidersHistory history) {
		SearchHistoryCache.getInstance(con).insertRaidersHistory(history);
	}

	public void deleteRaidersHistoryById(Context con, Uri uri) {
		// Long.parseLong throws NumberFormatException when the parameter is missing or not
		// numeric, so neither the notification nor the delete happens.
		long id = Long.parseLong(uri.getQueryParameter(EXTRA_HISTORY_ID));
		// Listeners are notified before the row is removed from the cache.
		deleteData(DataNotifier.TYPE_DELETE_RAIDERS, id);
		SearchHistoryCache.getInstance(con).deleteRaidersHistoryById(id);
	}

	public void doSearch(final Context con, Uri uri) {
		long id = Long.parseLong(uri.getQueryParameter(EXTRA_HISTORY_ID));
		// This only notifies listeners; no cache or network work happens.
		addData(DataNotifier.TYPE_SEARCH_RAIDERS, id);
	}
	
	public void deleteRaidersHistoryByCircleName(final Context con, final String circleName) {
		SearchHistoryCache.getInstance(con).deleteRaidersHistoryByCircleName(circleName);
	}
	
	public void deleteAllRaidersHistory(final Context con) {
		SearchHistoryCache.getInstance(con).deleteAllRaidersHistory();
	}

	// ------------------------network--------------------------------------
	public void getSearchRaiders(Map<String, String> params, final ClientUtils.RequestCallback<RaidersResult> callback) {
		String keyword = params.get(EXTRA_KEYWORD);
		String relatedGame = params.get(EXTRA_RELATED_GAME);
		// EXTRA_PAGE must be present and numeric or parseInt throws before any request; keyword,
		// max id and related game may be absent and reach the URL builder as null.
		int page = Integer.parseInt(params.get(EXTRA_PAGE));
		String maxId = params.get(EXTRA_MAX_ID);
		String url = CommonUrl.getSearchRaidersUrl(count, keyword, type, page, maxId, relatedGame);

		ClientUtils.get(url, new ClientUtils.RequestCallback<RaidersBean>() {
			@Override
			public void onSuccess(RaidersBean o) {
				if (callback != null) {
					Raider raider = o.getData();
					RaidersResult raidersResult = raider.getRaiders();
					callback.onSuccess(raidersResult);
				} else {
					// With no caller callback, this goes to the inner onFailed, which does nothing
					// because callback is null.
					onFailed(-1, "load err");
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				if (callback != null) {
					// The server's error code is replaced by -1; only the message is passed on.
					callback.onFailed(-1, errorMsg);
				}
			}
		}, RaidersBean.class);
	}

	/**
	 * Empty: this controller serves no XAction requests.
	 */
	@Override
	protected void getDataFromServer(XAction xAction, com.valrono.prirenix.controllor.OnDataCallback call) {
	}

}
