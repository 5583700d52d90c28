/*
 * Keeps recent search entries in a local SQLite database with four tables: plain text history,
 * topic history, hot terms and raiders history. A single shared instance opens one writable
 * connection through the inner helper, which builds the schema on first use and adds the raiders
 * table on upgrade. Most insert methods first delete any row with the same key, so the new row
 * gets a higher id and sorts first in the id-descending reads. Read methods build SQL text, run it
 * through getCursor, and map rows into beans with exceptions logged and a possibly partial list
 * returned.
 */
package com.valrono.prirenix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrono.prirenix.bean.gl.RaidersHistory;
import com.valrono.prirenix.bean.search.History;
import com.valrono.prirenix.bean.search.Hot;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.database.core.PrireNixSqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryCache {
	private static final String TAG = "SearchHistoryCache";
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static SearchHistoryCache cache;
	/**
	 * Opened once in the constructor and used by every query and write of this instance.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Table and column names plus the schema version; raising VERSION makes the helper call
	 * onUpgrade on devices holding an older database.
	 */
	private interface DB {
		final int VERSION = 2;
		final String NAME = "search" ;
		
		final String ID = "id" ;
		/**
		 * Column name "text", shared by the plain history and hot tables.
		 */
		final String CONTNET = "text" ;
		
		final String TOPIC_ID = "topic_id";
		final String TOPIC_NAME = "topic_name" ;
		final String CREATOR = "topic_creator" ;
		final String BUCKET = "bucket" ;
		final String ATTACHMENTURL = "attachmentUrl" ;
		
		final String RAIDERS_ID="raiders_id";
		final String RAIDERS_CIRCLE_ID="raiders_circle_id";
		final String RAIDERS_CIRCLE_NAME="raiders_circle_name";
		final String RAIDERS_SEARCH_CONTENT="raiders_search_content";
		
		
		final String TABLE_NAME_HISTORY = "search_history" ;
		final String TABLE_NAME_TOPIC = "search_topic_history";
		final String TABLE_NAME_HOT = "search_hot" ;
		final String TABLE_NAME_RAIDERS_HISTORY = "search_raiders_history" ;
	}
	
	private SearchHistoryCache(Context context){
		db = new SearchHistoryHelper(context).getWritableDatabase();
	}
	/**
	 * get this class's instance!
	 * */
	public static SearchHistoryCache getInstance(Context context) {
		if (cache == null) {
			// The application context is passed so the long-lived instance does not hold on to the
			// caller's Activity or other short-lived context.
			cache = new SearchHistoryCache(context.getApplicationContext());
		}
		return cache;
	}
	/**
	 * insert history in db.
	 * */
	public void insertHistory(History history){
        String content = history.getContent();
        // Removing an earlier row with the same content keeps the text unique and moves it to the
        // top, because the new insert gets a larger id.
        History h = getHistoryByContent(content);
        if(h!=null)
        	 deleteHistory(h.getId());
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put(DB.CONTNET, history.getContent());
		db.insert(DB.TABLE_NAME_HISTORY, null, cv);
	}
	public void insertTopicHistory(Topic topic){
		 long id = topic.getId();
	     // Topics are deduplicated by their topic id rather than by the table's row id.
	     Topic t= getTopicById(id);
	     if(t!=null){
	    	 deleteTopicHistory(t.getId());
	     }
		 ContentValues cv = new ContentValues();
		 cv.clear();
		 cv.put(DB.TOPIC_ID, topic.getId());
		 cv.put(DB.TOPIC_NAME, topic.getTopic());
		 cv.put(DB.BUCKET, topic.getBucket());
		 cv.put(DB.ATTACHMENTURL, topic.getAttachmentUrl());
		 cv.put(DB.CREATOR, topic.getCreatorNickName());
		 db.insert(DB.TABLE_NAME_TOPIC, null, cv);
	}
	/**
	 * get history from db.
	 * return List<History>
	 * */
	public List<History> getHistory(int limit){
		StringBuffer buffer = new StringBuffer();
		buffer.append("select ").append("*").append(" from ").append(DB.TABLE_NAME_HISTORY);
		buffer.append(" order by ").append(DB.ID).append(" desc ");
		buffer.append("limit ").append(limit).append(" offset ").append(0);
		return getHistory(buffer.toString());
	}
	
	public List<Topic> getTopicHistory(int limit){
		StringBuffer buffer = new StringBuffer();
		buffer.append("select ").append("*").append(" from ").append(DB.TABLE_NAME_TOPIC);
		buffer.append(" order by ").append(DB.ID).append(" desc ");
		buffer.append("limit ").append(limit).append(" offset ").append(0);
		return getTopicHistory(buffer.toString());
	}
	/**
	 * If several rows share the content, the last one read wins; returns null when none match.
	 */
	private History getHistoryByContent(String content){
		History h= null ;
		Cursor cursor=null;
		try{
			cursor=db.query(DB.TABLE_NAME_HISTORY, new String[]{DB.ID,DB.CONTNET}, DB.CONTNET+"=?", new String[]{content},null,null,null);
				if(null!=cursor){
				try{
					while(cursor.moveToNext()){
					     h=new History();
						// The id set here is the table's row id, which deleteHistory expects.
						h.setId(cursor.getInt(cursor.getColumnIndex(DB.ID)));
						h.setContent(cursor.getString(cursor.getColumnIndex(DB.CONTNET)));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		return h;
	}
	
	/**
	 * Only the row id and topic name are filled in; the id is the table row id, not the topic id.
	 */
	private Topic getTopicByName(String content){
		Topic t=null ;
		Cursor cursor=null;
		try{
			cursor=db.query(DB.TABLE_NAME_TOPIC, new String[]{DB.ID,DB.TOPIC_NAME}, DB.TOPIC_NAME+"=?", new String[]{content},null,null,null);
				if(null!=cursor){
				try{
					while(cursor.moveToNext()){
					    t=new Topic();
						t.setId((cursor.getInt(cursor.getColumnIndex(DB.ID))));
						t.setTopic(cursor.getString(cursor.getColumnIndex(DB.TOPIC_NAME)));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return t;
	}
	/**
	 * Works as an existence check: only the topic id column is read, so the returned Topic carries
	 * nothing but that id.
	 */
	private Topic getTopicById(long id){
		 Topic topic=null ;
		Cursor cursor=null;
		try{
			// The long id is passed as a text bind argument.
			cursor=db.query(DB.TABLE_NAME_TOPIC, new String[]{DB.TOPIC_ID}, DB.TOPIC_ID+"=?", new String[]{""+id},null,null,null);
				if(null!=cursor){
				try{
					while(cursor.moveToNext()){
					    topic=new Topic();
						topic.setId(cursor.getLong(cursor.getColumnIndex(DB.TOPIC_ID)));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return topic;
	}
	/**
	 * get cursor by sql
	 * find History by sql.
	 * */
	private List<History> getHistory(String sql){
		List<History> list = new ArrayList<History>();
		Cursor cursor = null;
		try{
			cursor = getCursor(sql);
			if(null != cursor){
				while (cursor.moveToNext()) {
					History history = new History();
					history.setId(cursor.getInt(cursor.getColumnIndex(DB.ID)));
					history.setContent(cursor.getString(cursor.getColumnIndex(DB.CONTNET)));
					list.add(history);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return list;
	}
	
	private List<Topic> getTopicHistory(String sql){
		List<Topic> list = new ArrayList<Topic>();
		Cursor cursor = null;
		try{
			cursor = getCursor(sql);
			if(null != cursor){
				while (cursor.moveToNext()) {
					Topic t=new Topic();
					// Unlike getTopicByName, the id here comes from the topic id column, so it
					// matches what deleteTopicHistory takes.
					t.setId(cursor.getLong(cursor.getColumnIndex(DB.TOPIC_ID)));
					t.setTopic(cursor.getString(cursor.getColumnIndex(DB.TOPIC_NAME)));
					t.setBucket(cursor.getString(cursor.getColumnIndex(DB.BUCKET)));
					t.setAttachmentUrl(cursor.getString(cursor.getColumnIndex(DB.ATTACHMENTURL)));
					t.setCreatorNickName(cursor.getString(cursor.getColumnIndex(DB.CREATOR)));
					list.add(t);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return list;
	}
	
	public void deleteHistory(long id){
		try {
			db.delete(DB.TABLE_NAME_HISTORY, DB.ID +"=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Log.i(TAG, "delete history failed !" + DB.TABLE_NAME_HISTORY, e);
		}
	}
	/**
	 * Deletes by topic id, not row id, so every row for that topic goes.
	 */
	public void deleteTopicHistory(long id){
		try {
			db.delete(DB.TABLE_NAME_TOPIC, DB.TOPIC_ID +"=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Log.i(TAG, "delete history failed !" + DB.TABLE_NAME_HISTORY, e);
		}
	}
	/**
	 * delete from db.table_name_history .no args
	 * */
	public void deleteAllHistory(){
		try {
			db.delete(DB.TABLE_NAME_HISTORY, null, null);
		} catch (Exception e) {
			Log.i(TAG, "delete history failed !" + DB.TABLE_NAME_HISTORY, e);
		}
	}
	public void deleteAllTopicHistory(){
		try {
			db.delete(DB.TABLE_NAME_TOPIC, null, null);
		} catch (Exception e) {
			Log.i(TAG, "delete history failed !" + DB.TABLE_NAME_TOPIC, e);
		}
	}
	
	public void insertHot(List<Hot> list){
		// A null list leaves the stored hot terms untouched, while any non-null list, even an
		// empty one, first clears the table and so replaces them all.
		if(null == list)
			return;
		deleteAllHot();
		for(Hot hot : list)
		{
			insertHot(hot);
		}
	}
	
	public List<Hot> getHot(int limit){
		StringBuffer buffer = new StringBuffer();
		buffer.append("select ").append("*").append(" from ").append(DB.TABLE_NAME_HOT);
		// There is no order by, so rows come back in whatever order SQLite scans the table.
		buffer.append(" limit ").append(limit).append(" offset ").append(0);
		return getHot(buffer.toString());
	}
	
	private List<Hot> getHot(String sql){
		List<Hot> list = new ArrayList<Hot>();
		Cursor cursor = null;
		try{
			cursor = getCursor(sql);
			if(null != cursor){
				while (cursor.moveToNext()) {
					Hot Hot = new Hot();
					Hot.setId(cursor.getInt(cursor.getColumnIndex(DB.ID)));
					Hot.setText(cursor.getString(cursor.getColumnIndex(DB.CONTNET)));
					list.add(Hot);
				}
			}
		}catch (Exception e)
		{
			Log.i(TAG, "===getHot==========",e);
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return list;
	}
	
	private void insertHot(Hot Hot){
		ContentValues cv = new ContentValues();
		cv.clear();
		// Only the text is stored; the table assigns the id.
		cv.put(DB.CONTNET, Hot.getText());
		db.insert(DB.TABLE_NAME_HOT, null, cv);
	}
	
	private void deleteAllHot(){
		try {
			db.delete(DB.TABLE_NAME_HOT, null, null);
		} catch (Exception e) {
			Log.i(TAG, "delete recomend_hot failed !" + DB.TABLE_NAME_HOT, e);
		}
	}
	
	public void insertRaidersHistory(RaidersHistory history){
        String content = history.getSearchContent();
        // Matching is by search content alone, so the same text saved under another circle still
        // replaces the earlier row.
        RaidersHistory h = getRaiders(content);
        if(h!=null)
        	deleteRaidersHistoryById(h.getId());
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(DB.RAIDERS_ID, history.getRaidersId());
        cv.put(DB.RAIDERS_CIRCLE_ID, history.getRaidersCircleId());
        cv.put(DB.RAIDERS_CIRCLE_NAME, history.getRaidersCircleName());
        cv.put(DB.RAIDERS_SEARCH_CONTENT, history.getSearchContent());
        db.insert(DB.TABLE_NAME_RAIDERS_HISTORY, null, cv);
	}
	public List<RaidersHistory> getRaidersHistroyByCircleName(String circleName){
		// The name is escaped and written inside quotes; a null name becomes 'null' and matches
		// only rows holding that literal string.
		String sql="select * from "+DB.TABLE_NAME_RAIDERS_HISTORY+" where "+DB.RAIDERS_CIRCLE_NAME+"='"+escape(circleName)+"' order by "+DB.ID+" desc ";
		return getRaidersHistory(sql);
	}
	private RaidersHistory getRaiders(String content){
		String sql="select * from "+DB.TABLE_NAME_RAIDERS_HISTORY+" where "+DB.RAIDERS_SEARCH_CONTENT+"='"+escape(content)+"'";
		List<RaidersHistory> list=getRaidersHistory(sql);
		// The first matching row, or null when the list is empty.
		return list.size()>0?list.get(0):null;
	}
	private RaidersHistory getRaiders(String circleName,String content){
		String sql="select * from "+DB.TABLE_NAME_RAIDERS_HISTORY+" where "+DB.RAIDERS_CIRCLE_NAME+"='"+escape(circleName)+"' and "+DB.RAIDERS_SEARCH_CONTENT+"='"+escape(content)+"'";
		List<RaidersHistory> list=getRaidersHistory(sql);
		return list.size()>0?list.get(0):null;
	}
	private RaidersHistory getRaiders(long gameId,String content){
		// The numeric circle id is written inside quotes; only the content goes through escape.
		String sql="select * from "+DB.TABLE_NAME_RAIDERS_HISTORY+" where "+DB.RAIDERS_CIRCLE_ID+"='"+gameId+"' and "+DB.RAIDERS_SEARCH_CONTENT+"='"+escape(content)+"'";
		List<RaidersHistory> list=getRaidersHistory(sql);
		return list.size()>0?list.get(0):null;
	}
	public List<RaidersHistory> getRaidersAllHistory(int limit){
		StringBuffer buffer = new StringBuffer();
		buffer.append("select ").append("*").append(" from ").append(DB.TABLE_NAME_RAIDERS_HISTORY);
		buffer.append(" order by ").append(DB.ID).append(" desc ");
		buffer.append("limit ").append(limit).append(" offset ").append(0);
		return getRaidersHistory(buffer.toString());
	}
	/**
	 * Shared mapper for the raiders queries; both ids are read as ints, and a failure is printed
	 * with the partial list returned.
	 */
	private List<RaidersHistory> getRaidersHistory(String sql){
		List<RaidersHistory> list = new ArrayList<RaidersHistory>();
		Cursor cursor = null;
		try{
			cursor = getCursor(sql);
			if(null != cursor){
				while (cursor.moveToNext()) {
					RaidersHistory history = new RaidersHistory();
					history.setId(cursor.getInt(cursor.getColumnIndex(DB.ID)));
					history.setRaidersId(cursor.getInt(cursor.getColumnIndex(DB.RAIDERS_ID)));
					history.setRaidersCircleId(cursor.getInt(cursor.getColumnIndex(DB.RAIDERS_CIRCLE_ID)));
					history.setRaidersCircleName(cursor.getString(cursor.getColumnIndex(DB.RAIDERS_CIRCLE_NAME)));
					history.setSearchContent(cursor.getString(cursor.getColumnIndex(DB.RAIDERS_SEARCH_CONTENT)));
					list.add(history);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * delete all rows from the raiders history table.
	 * */
	public void deleteAllRaidersHistory(){
		try {
			db.delete(DB.TABLE_NAME_RAIDERS_HISTORY, null, null);
		} catch (Exception e) {
			Log.i(TAG, "delete all gl history failed !" + DB.TABLE_NAME_RAIDERS_HISTORY, e);
		}
	}
	public void deleteRaidersHistoryByCircleName(String circleName){
		try {
			// The name goes in as a bind argument, so it needs no escaping here.
			db.delete(DB.TABLE_NAME_RAIDERS_HISTORY, DB.RAIDERS_CIRCLE_NAME +"=?", new String[]{circleName});
		} catch (Exception e) {
			Log.i(TAG, "delete gl history by circleName failed" + DB.RAIDERS_CIRCLE_NAME, e);
		}
	}
	
	public void deleteRaidersHistoryById(long id){
		try {
			db.delete(DB.TABLE_NAME_RAIDERS_HISTORY, DB.ID +"=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Log.i(TAG, "delete gl history by id failed");
		}
	}
	
	/**
	 * No bind arguments are passed, so any values must already be inlined and escaped in the SQL
	 * text.
	 */
	private Cursor getCursor(String sql){
		return db.rawQuery(sql,null);
	}
	
	/**
	 * doubles single quotes so the value can be placed inside a quoted sql literal.
	 * */
	private static String escape(String value){
		// Example: it's becomes it''s, which the callers then wrap in single quotes.
		return value == null ? "null" : value.replace("'", "''");
	}
	
	/**
	 * Opens the "search" database at DB.VERSION; onCreate builds all four tables for a new
	 * install.
	 */
	class SearchHistoryHelper extends PrireNixSqliteHelper{
		
		public SearchHistoryHelper(Context context) {
			super(context, DB.NAME, null, DB.VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The id column is declared INTEGER PRIMARY KEY, so SQLite fills it on insert when no
			// value is given.
			String sql = "CREATE TABLE " + DB.TABLE_NAME_HISTORY + "(" + DB.ID + " INTEGER PRIMARY KEY, "
		    		+ DB.CONTNET + " VARCHAR default null)";
			db.execSQL(sql);
			
			 sql = "CREATE TABLE " + DB.TABLE_NAME_HOT + "(" + DB.ID + " INTEGER PRIMARY KEY, "
			 		+ DB.CONTNET + " VARCHAR default null)";
			db.execSQL(sql);
			 sql = "CREATE TABLE " + DB.TABLE_NAME_TOPIC + "(" + DB.ID + " INTEGER PRIMARY KEY, "
					 	+ DB.TOPIC_ID + " INTEGER default 0, "	
					 	+ DB.TOPIC_NAME + " VARCHAR default null, "
                        +DB.BUCKET + " VARCHAR default null, "		
                        +DB.ATTACHMENTURL + " VARCHAR default null, "	
                        +DB.CREATOR + " VARCHAR default null)";     
            db.execSQL(sql);
            createRadiersTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// For newVersion 2, any older database gains the raiders table; for 3, only a version
			// 1 database does.
			if(oldVersion == newVersion){
				return;
			}
			switch(newVersion){
				case 2:
					    createRadiersTable(db);
				    	break;
				case 3:
					 if(oldVersion==1){
						 createRadiersTable(db);
					 }
				 default: break;
			}
		}
	    
		
	}
	/**
	 * Takes the helper's database as a parameter because onCreate runs inside getWritableDatabase,
	 * before the db field has been assigned; IF NOT EXISTS makes a second call do nothing.
	 */
	private void createRadiersTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + DB.TABLE_NAME_RAIDERS_HISTORY + "(" + DB.ID + " INTEGER PRIMARY KEY, "
	    		+ DB.RAIDERS_ID + " INTEGER default 0, "
	    		+ DB.RAIDERS_CIRCLE_ID + " INTEGER default 0, "
	    		+ DB.RAIDERS_CIRCLE_NAME + " VARCHAR default null, "
	    		+ DB.RAIDERS_SEARCH_CONTENT + " VARCHAR default null"
	    		+ ")";
		db.execSQL(sql);
	}
	
}
