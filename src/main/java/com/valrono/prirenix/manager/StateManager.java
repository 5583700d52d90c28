/*
 * Keeps, per category and per user, the ids whose state was changed (follows, likes, toggles), in
 * memory and in preferences. Keys are a category constant followed by the current user id, each
 * mapping to a list of ids. init loads the lists from preferences, each add or remove writes every
 * list back through store, and clear wipes memory and preferences. Lookups use whichever user is
 * logged in at call time.
 */
package com.valrono.prirenix.manager;

import android.content.Context;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.utlis.PreferenceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * 如果状态发生变化，通过该类处理
 */
public class StateManager {

	private static StateManager stateManager = new StateManager();

	/**
	 * Category prefixes; a user id is appended, so "topicFollow" with user 42 becomes the key
	 * "topicFollow42".
	 */
	public final static String TOPIC_FOLLOW = "topicFollow";

	public final static String GAME_FOLLOW = "gameFollow";
	
	public final static String USER_FOLLOW = "userFollow";

	public final static String DANMU_TOGGLE = "danmuToggle";

	public final static String COMMENT_LIKE = "commentLike";

	public final static String NOTE_LIKE = "noteLIke";
	
	public final static String NOTE_HATE = "noteHate";
	
	public final static String NOTE_COllECTION = "noteCollection";

	/**
	 * Key to ids in insertion order, oldest first.
	 */
	private HashMap<String, LinkedList<Long>> stateMaps = new HashMap<String, LinkedList<Long>>();

	private int maxSzie = 1000 ;
	
	private StateManager() {

	}

	public static StateManager getInstance() {
		return stateManager;
	}

	public void init(Context context) {
		Set<String> keys = PreferenceUtils.getStateKeys(context);
		Iterator<String> it = keys.iterator() ;
		while(it.hasNext()){
			String key = it.next() ;
			// A list stored as "" splits into one empty string, whose parse fails and is skipped,
			// giving an empty list.
			String[] array = PreferenceUtils.getState(context, key).split(",");
			LinkedList<Long> idsList = new LinkedList<Long>() ;
			for(String one:array){
				try {
					idsList.add(Long.parseLong(one));
				} catch (Exception e) {
				}
			}
			// Replaces any list already in memory under the same key.
			stateMaps.put(key, idsList);
		}
	}

	public void addChangedState(String _key,long _id){
		String key = _key+AccountManager.getInsatnce().getAccountInfo().getUserId();
		LinkedList<Long> list = stateMaps.get(key) ;
		if (list == null) {
			list = new LinkedList<Long>() ;
			stateMaps.put(key, list) ;		
		}
		// Duplicate ids are ignored. Once the size exceeds maxSzie, removeFirst drops the oldest
		// id before the new one is added, so a list stays at 1001 entries at
		// most.
		if(!list.contains(_id)){
			if(list.size()> maxSzie ){
				list.removeFirst() ;
			}
			list.add(_id) ;
		}
		// Each single add rewrites every list in preferences.
		store(PrireNixApp.INSATNCE) ;
	}
	
	/**
	 * Null entries are skipped; each id triggers its own full store.
	 */
	public void addChangedState(String _key,Long[] ids){
		for(int i = 0 ;i<ids.length;i++){
			Long id = ids[i] ;
			if(id != null){
				addChangedState(_key,id.longValue()) ;
			}
		}
	}

	public void removeChangedState(String _key,long _id){
		String key = _key+AccountManager.getInsatnce().getAccountInfo().getUserId();
		LinkedList<Long> list = stateMaps.get(key) ;
		if (list != null) {
			// Since _id is a long, this resolves to remove(Object) with a boxed Long, removing the
			// value and not an index.
			list.remove(_id) ;
		}
		store(PrireNixApp.INSATNCE) ;
	}
	
	public boolean isChangedState(String _key,long _id){
		String key = _key+AccountManager.getInsatnce().getAccountInfo().getUserId() ;
		LinkedList<Long> list = stateMaps.get(key) ;
		// False when the category has no list for the current user.
		return (list != null && list.contains(_id)) ;
	}

	public void store(Context context) {
		Set<String> keySet = stateMaps.keySet() ;
		// The key set is saved first so init can find each list.
		PreferenceUtils.setStateKeys(context, keySet);
		Iterator<String> it = keySet.iterator() ;
		while(it.hasNext()){
			String key = it.next() ;
			LinkedList<Long> idsList = stateMaps.get(key) ;
			StringBuilder builder = new StringBuilder() ;
			for(int i = 0 ;i<idsList.size() ;i++){
				// For ids 3 and 7 the builder holds "3,7," and the trailing comma is cut to "3,7";
				// an empty list stores "".
				long id = idsList.get(i) ;
				builder.append(id).append(",") ;
			}
			if (builder.length() >0) {
				builder.delete(builder.length()-1, builder.length()) ;
			}

			PreferenceUtils.setState(context, key, builder.toString());
		}
	}
	
	public void clear(Context context) {
		stateMaps.clear();
		Set<String> keys = PreferenceUtils.getStateKeys(context) ;
		Iterator<String> it = keys.iterator() ;
		while(it.hasNext()){
			String key = it.next() ;
			// Blanks each stored list, then empties the key set so init loads nothing.
			PreferenceUtils.setState(context, key, "") ;
		}
		PreferenceUtils.setStateKeys(context, new HashSet<String>(0)) ;
		
	}

}
