/*
 * Stores the user's bound social-network accounts in an SQLite database, one row per account type.
 * addSnsInfo upserts by type: it checks whether a row exists, then updates it or inserts a new
 * one. Each SnsCache opens its own writable connection through the inner helper. Write and delete
 * failures are caught; some are logged and some are dropped silently, and reads return whatever
 * rows were mapped.
 */
package com.valrono.prirenix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrono.prirenix.bean.sns.SnsInfo;
import com.valrono.prirenix.database.core.PrireNixSqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class SnsCache {
    
	/**
	 * Builds the table on first open; onUpgrade is empty, so changing VERSION alters no schema.
	 */
	class SnsDBHelper extends PrireNixSqliteHelper{

		public SnsDBHelper(Context context) {
			super(context, NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// snstype is the primary key, so the table holds at most one row per type, and
			// snsuserid may not be null.
			String sql = "CREATE TABLE " + TABLE + "(" + SNSTYPE + " VARCHAR NOT NULL PRIMARY KEY, "
                        + USERID + " INTEGER default 0, "
                        + SNSUSERID + " VARCHAR NOT NULL, "
					    + SNSNICKNAME + " VARCHAR default NULL, "
					    + SNSHEADPHOTO + " VARCHAR default NULL, "
					    + BINDTIME + " INTEGER default 0" +")";
			try{
				db.execSQL(sql);
			}catch (Exception e) {
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
	
	private static final int VERSION = 1;
	private static final String NAME = "sns";
	private static final String TABLE = "snslist";
	
	private static final String SNSTYPE = "snstype";
	private static final String USERID = "userid";
	private static final String SNSUSERID = "snsuserid";
	
	private static final String SNSNICKNAME = "snsnickname";
	private static final String SNSHEADPHOTO = "snsheadphoto";
	private static final String BINDTIME = "bindtime";
	
	private SQLiteDatabase db;
	
	public SnsCache(Context context){
		db = new SnsDBHelper(context).getWritableDatabase();
	}
	
	/**
	 * Items are upserted in order, so a later item with the same type overwrites an earlier one.
	 */
	public void addSnsInfos(List<SnsInfo> lists)
	{
		for(int i = 0; i < lists.size(); i++)
		{
			addSnsInfo(lists.get(i));
		}
	}
	
	public void addSnsInfo(SnsInfo snsInfo)
	{
		// Insert or update is chosen by the existence check, so callers never meet a primary-key
		// clash.
		boolean isExist = isExist(snsInfo);
		if(isExist)
		{
			update(snsInfo);
		}
		else
		{
			insert(snsInfo);
		}
	}
	
	public List<SnsInfo> getSnsList()
	{
		return getSns();
	}
	
	public void deleteAll(){
		try{
			db.delete(TABLE, null, null);
		}catch (Exception e) {
		
		}finally{
			
		}
		
	}

	
	public void delete(final String snsType){
		String WHERE_SNSTYPE = SNSTYPE + "=?";
		String[] WHERE_ARGS = { snsType };
		try{
		db.delete(TABLE, WHERE_SNSTYPE, WHERE_ARGS);
		}catch (Exception e) {
			Log.i("SnsHelper", "====delete====", e);
		}finally{
			
		}
	}

	
	/**
	 * Reads every row with no ordering, and each row is mapped into a new SnsInfo.
	 */
	private List<SnsInfo> getSns(){
		List<SnsInfo> list = new ArrayList<SnsInfo>();
		String sql = "select * from " + TABLE;
		Cursor c = null;
		try {
			c = getCursor(sql);
			if(null != c){
				while(c.moveToNext()){
					SnsInfo sns = new SnsInfo();
					
					sns.setUserId(c.getLong(c.getColumnIndex(USERID)));
					sns.setSnsUserId(c.getString(c.getColumnIndex(SNSUSERID)));
					sns.setSnsNickName(c.getString(c.getColumnIndex(SNSNICKNAME)));
					sns.setSnsType(c.getString(c.getColumnIndex(SNSTYPE)));
					sns.setSnsHeadPhoto(c.getString(c.getColumnIndex(SNSHEADPHOTO)));
					sns.setBindTime(c.getLong(c.getColumnIndex(BINDTIME)));
					
					list.add(sns);
				}
			}
		} catch (Exception e) {
		    Log.i("SnsHelper","====getSns====", e);
		}finally{
		    if (c != null) {
                c.close();
            }
		}
		return list;
	}

	private void insert(SnsInfo snsInfo){
		try {
			db.insert(TABLE, null, getValues(snsInfo, false));
		} catch (Exception e) {
			
		}finally{
			
		}
	}

	private void update(SnsInfo snsInfo){
	    String WHERE_URL = SNSTYPE + "=?";
        String[] WHERE_ARGS = { snsInfo.getSnsType() };
		try {
			// getValues is called with false, so snstype is written again with the same value it
			// is matched on.
			db.update(TABLE, getValues(snsInfo, false), WHERE_URL, WHERE_ARGS);
		} catch (Exception e) {
		}finally{
		}
	}
	
	private boolean isExist(SnsInfo sns){
		boolean isOk = false;
		
		// The type is inlined with quote, so a'b becomes 'a''b'; a null type yields "= null",
		// which matches no row, so insert is chosen.
		String sql = "select " + SNSTYPE + " from " + TABLE + " where " + SNSTYPE + "=" + quote(sns.getSnsType());
		Cursor c = null;
		try {
			c = getCursor(sql);
			if(c != null){
				if(c.getCount() > 0){
					isOk = true;
				}
			}
		} catch (Exception e) {
		}finally {
			if(c != null){
				c.close();
			}
		}
		
		return isOk;
	}

	private Cursor getCursor(String sql){
		return db.rawQuery(sql,null);
	}
	
	// Turns a value into a quoted sql string literal; null stays a bare null.
	private static String quote(String value){
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * When update is true the snstype column is left out; both shown callers pass false.
	 */
	private ContentValues getValues(SnsInfo sns,boolean update){
		ContentValues cv = new ContentValues();
		
		cv.clear();
		cv.put(USERID, sns.getUserId());
		if(!update)
			cv.put(SNSTYPE, sns.getSnsType());
		
		cv.put(SNSUSERID, sns.getSnsUserId());
		
		cv.put(SNSNICKNAME, sns.getSnsNickName());
		cv.put(SNSHEADPHOTO, sns.getSnsHeadPhoto());
		cv.put(BINDTIME, sns.getBindTime());
		return cv;
	}
	
}
