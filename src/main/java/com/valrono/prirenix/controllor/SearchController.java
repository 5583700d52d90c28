/*
 * Singleton controller behind search: it fetches hot keywords, autocomplete suggestions and paged
 * user, game, note and topic results over HTTP, and keeps keyword and topic search history in
 * SearchHistoryCache. Each network method builds its URL with CommonUrl, sends a GET through
 * ClientUtils and unwraps the response bean, and a null bean becomes onFailed with -1. Methods
 * that take a Uri read an id or position from a query parameter and broadcast it with addData or
 * deleteData plus a DataNotifier type. History deletions write the cache before broadcasting.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.net.Uri;

import com.valrono.prirenix.bean.search.GameQueryResult;
import com.valrono.prirenix.bean.search.GameSearchBean;
import com.valrono.prirenix.bean.search.History;
import com.valrono.prirenix.bean.search.Hot;
import com.valrono.prirenix.bean.search.HotList;
import com.valrono.prirenix.bean.search.NoteQueryResult;
import com.valrono.prirenix.bean.search.NoteSearchBean;
import com.valrono.prirenix.bean.search.SuggestsList;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.search.TopicQueryResult;
import com.valrono.prirenix.bean.search.TopicSearchBean;
import com.valrono.prirenix.bean.search.UserQueryResult;
import com.valrono.prirenix.bean.search.UserSearchBean;
import com.valrono.prirenix.database.SearchHistoryCache;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchController extends Controller{

	/**
	 * This field holds the single instance; getInstance fills it on the first call.
	 */
	public static SearchController searchController;

	public final static String EXTRA_TOPIC_ID = "extra_topic";
	public final static String EXTRA_HISTORY_ID = "extra_historyId";

	/**
	 * Each of these strings equals the name of a method in this class that takes (Context, Uri).
	 */
	public final static String FUN_DELETE_TOPIC = "deleteTopicHistory";
	public final static String FUN_GET_ITEM_TOPIC = "getItemTopic";
	public final static String FUN_SUGGEST_CLICK = "onSuggestItemClick";
	public final static String FUN_DELETE_HISTORY = "deleteHistory";
	public final static String FUN_DO_SHARCH = "doSearch";
	/**
	 * This is the query parameter that onSuggestItemClick parses as an int.
	 */
	public final static String EXTRA_POSITION = "position";

	private final static String TAG = "SearchController";
	private final static String NAME = SearchController.class.getName();
	public static final int PAGE_SIZE = 20;
	private boolean syncSucess = false;

	private SearchController() {
	}

	public static SearchController getInstance() {
		if (searchController == null) {
			searchController = new SearchController();
		}
		return searchController;
	}
	
	// -------------------------------------network-----------------------------------------------------
	public void getSearchHotKeyword(int groupId, final ClientUtils.RequestCallback<List<Hot>> callback) {
		// Here, as in every network method below, callback is invoked on every branch without a
		// null check, so it must not be null.
		String url = CommonUrl.getSearchHotUrl(groupId);
		ClientUtils.get(url, new ClientUtils.RequestCallback<HotList>() {
			@Override
			public void onSuccess(HotList hotList) {
				if (hotList != null) {
					callback.onSuccess(hotList.getList());
				} else {
					callback.onFailed(-1, "load,error");
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				// Server error codes pass through unchanged, unlike the -1 used for a null body.
				callback.onFailed(errorCode, errorMsg);
			}
		}, HotList.class);
	}

	/**
	 * 用户查询功能
	 *
	 * @param queryString
	 *            关键字
	 * @param pageNum
	 *            第n页
	 * @param countPerPage
	 *            一页的个数
	 * @param callback
	 *            回调函数
	 */
	public void getSearchUsers(String queryString, int pageNum, int countPerPage,final ClientUtils.RequestCallback<UserQueryResult> callback) {
		// pageNum and countPerPage go straight into the URL with no range check.
		String url = CommonUrl.getSearchUserUrl(queryString, pageNum,countPerPage);
		ClientUtils.get(url, new ClientUtils.RequestCallback<UserSearchBean>() {
			@Override
			public void onSuccess(UserSearchBean userSearchBean) {
				if (userSearchBean != null) {
					// The caller gets only the inner query result, not the wrapper bean.
					UserQueryResult userQueryResult = userSearchBean.getQueryResult();
					callback.onSuccess(userQueryResult);
				} else {
					callback.onFailed(-1, "load error");
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				callback.onFailed(errorCode, errorMsg);
			}
		}, UserSearchBean.class);
	}

	/**
	 * 游戏查询功能
	 *
	 * @param queryString
	 *            关键字
	 * @param pageNum
	 *            第n页
	 * @param countPerPage
	 *            一页的个数
	 * @param callback
	 *            回调函数
	 */
	public void getSearchGame(String queryString, int pageNum, int countPerPage, final ClientUtils.RequestCallback<GameQueryResult> callback) {
		String url = CommonUrl.getSearchGameUrl(queryString, pageNum, countPerPage);
		ClientUtils.get(url, new ClientUtils.RequestCallback<GameSearchBean>() {
			@Override
			public void onSuccess(GameSearchBean gameSearchBean) {
				if (gameSearchBean != null) {
					// This unwraps the result the same way as getSearchUsers; the failure message
					// here is "load,error".
					GameQueryResult gameQueryResult = gameSearchBean.getQueryResult();
					callback.onSuccess(gameQueryResult);
				} else {
					callback.onFailed(-1, "load,error");
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				callback.onFailed(errorCode, errorMsg);
			}
		}, GameSearchBean.class);
	}

	/**
	 * 笔记查询功能
	 *
	 * @param queryString
	 *            关键字
	 * @param pageNum
	 *            第n页
	 * @param countPerPage
	 *            一页的个数
	 * @param callback
	 *            回调函数
	 */
	public void getSearchNote(String queryString, int pageNum, int countPerPage, final ClientUtils.RequestCallback<NoteQueryResult> callback) {
		String url = CommonUrl.getSearchNoteUrl(queryString, pageNum, countPerPage);
		ClientUtils.get(url, new ClientUtils.RequestCallback<NoteSearchBean>() {
			@Override
			public void onSuccess(NoteSearchBean noteSearchBean) {
				if (noteSearchBean != null) {
					// This unwraps the result the same way as getSearchUsers, using
					// NoteSearchBean.
					NoteQueryResult noteQueryResult = noteSearchBean.getQueryResult();
					callback.onSuccess(noteQueryResult);
				} else {
					callback.onFailed(-1, "load error");
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				callback.onFailed(errorCode, errorMsg);
			}
		}, NoteSearchBean.class);
	}

	/**
	 * 话题查询功能
	 *
	 * @param queryString
	 *            关键字
	 * @param pageNum
	 *            第n页
	 * @param countPerPage
	 *            每一页的数目
	 * @param callback
	 *            回调函数
	 */
	public void getSearchTopic(String queryString, int pageNum, int countPerPage, final ClientUtils.RequestCallback<TopicQueryResult> callback) {
		String url = CommonUrl.getSearchTopicUrl(queryString, pageNum, countPerPage);
		ClientUtils.get(url, new ClientUtils.RequestCallback<TopicSearchBean>() {
			@Override
			public void onSuccess(TopicSearchBean topicSearchBean) {
				if (topicSearchBean != null) {
					// This unwraps the result the same way as getSearchUsers, using
					// TopicSearchBean.
					TopicQueryResult topicQueryResult = topicSearchBean.getQueryResult();
					callback.onSuccess(topicQueryResult);
				} else {
					callback.onFailed(-1, "load error");
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				callback.onFailed(errorCode, errorMsg);
			}
		}, TopicSearchBean.class);
	}

	// ---------------------------------logic part--------------------------
	/**
	 * 获取搜索历史
	 */
	public void getSearchHistory(final Context con, final ClientUtils.RequestCallback<List<History>> callback) {
		// The cache is read on a new thread and the callback runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				// At most 10 entries are requested. The cast throws ClassCastException if the
				// cache hands back a List that is not an ArrayList.
				ArrayList<History> historyArrayList = (ArrayList<History>) SearchHistoryCache.getInstance(con).getHistory(10);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(historyArrayList);
					}
				});
			}
		}.start();
	}

	public void insertHistory(final Context con, History history) {
		SearchHistoryCache.getInstance(con).insertHistory(history);
		// The cache write comes first; listeners then receive the new history's id.
		addData(DataNotifier.TYPE_INSERT_HISTORY, history.getId());
	}

	public void deleteHistory(final Context con,Uri uri) {
		// A missing or non-numeric EXTRA_HISTORY_ID throws NumberFormatException before anything
		// is deleted.
		long delId_long = Long.parseLong(uri.getQueryParameter(EXTRA_HISTORY_ID));
		SearchHistoryCache.getInstance(con).deleteHistory(delId_long);
		deleteData(DataNotifier.TYPE_DELETE_HISTORY, delId_long);
	}

	public void deletAllHistory(final Context con) {
		SearchHistoryCache.getInstance(con).deleteAllHistory();
		// No single id applies to a clear-all, so 0L is sent with TYPE_DELETE_ALLHISTORY.
		deleteData(DataNotifier.TYPE_DELETE_ALLHISTORY, 0L);
	}

	public void doSearch(final Context con, Uri uri) {
		// This only broadcasts the id; the cache is not touched.
		long id_long = Long.parseLong(uri.getQueryParameter(EXTRA_HISTORY_ID));
		addData(DataNotifier.TYPE_DO_SEARCH, id_long);
	}

	/**
	 * 获取所有的历史记录
	 */
	public void getAllTopicHistory(final Context con, final ClientUtils.RequestCallback<List<Topic>> callback) {
		// This uses the same off-thread read as getSearchHistory, capped at 10 topics, and the
		// callback runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				ArrayList<Topic> topicsArrayList = (ArrayList<Topic>) SearchHistoryCache.getInstance(con).getTopicHistory(10);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(topicsArrayList);
					}
				});
			}
		}.start();
	}

	public void insertTopicHistory(final Context con, Topic topic) {
		// Unlike insertHistory, this sends no DataNotifier event.
		SearchHistoryCache.getInstance(con).insertTopicHistory(topic);
	}

	public void deleteTopicHistory(final Context con, Uri uri) {
		// This reads EXTRA_TOPIC_ID ("extra_topic"), not the history id parameter, and throws on a
		// missing value.
		long topicId = Long.parseLong(uri.getQueryParameter(EXTRA_TOPIC_ID));
		SearchHistoryCache.getInstance(con).deleteTopicHistory(topicId);
		deleteData(DataNotifier.TYPE_DELETE_TOPIC, topicId);
	}

	public void deleteAllTopicHistory(final Context con) {
		SearchHistoryCache.getInstance(con).deleteAllTopicHistory();
		// As with deletAllHistory, 0L goes out with the clear-all type.
		deleteData(DataNotifier.TYPE_DELETE_ALLTOPIC, 0L);
	}

	public void getItemTopic(final Context con, Uri uri) {
		long topicId = Long.parseLong(uri.getQueryParameter(EXTRA_TOPIC_ID));
		// This only broadcasts TYPE_GET_ITEM_TIPIC with the topic id; nothing is read or stored.
		addData(DataNotifier.TYPE_GET_ITEM_TIPIC, topicId);
	}
	
	public void getAutoCompleteContent(String query_context, final ClientUtils.RequestCallback<List<String>> callback){
		// query_context goes to the suggestion URL as given, with no length or empty check here.
		String url = CommonUrl.getFindSuggestsUrl(query_context);
		ClientUtils.get(url, new ClientUtils.RequestCallback<SuggestsList>() {
			@Override
			public void onSuccess(SuggestsList datas) {
				if(datas != null){
					callback.onSuccess(datas.getList());
				}else{
					// A null list is routed through this callback's own onFailed, which forwards
					// -1 and the message to the caller.
					onFailed(-1, "load,error");
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				callback.onFailed(errorCode, errorMsg);
			}
		}, SuggestsList.class);
	}

	public void onSuggestItemClick(final Context con, Uri uri) {
		int position = Integer.parseInt(uri.getQueryParameter(EXTRA_POSITION));
		// addData receives the int list position here, where the other calls pass a long id.
		addData(DataNotifier.TYPE_SUGGEST_CLICK, position);
	}

	/**
	 * Empty: this controller serves no XAction requests.
	 */
	@Override
	protected void getDataFromServer(XAction xAction,
			com.valrono.prirenix.controllor.OnDataCallback call) {
	}
}
