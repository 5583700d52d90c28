/*
 * Maps a network URL to a local path in its own SQLite database, original.db, through one lazily
 * created shared instance. addOriginalStorage inserts a pair, getLocalUrl returns the first
 * matching local path or null, and deleteLocalUrl removes every row for a URL. Nothing ties these
 * methods to files on disk; they only read and write table rows.
 */
package com.valrono.prirenix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OriginalStorageDB {
	private static OriginalStorageDB cahce;
	private SQLiteDatabase db;
	private OriginalStorageDB(Context context){
		this.db=new OriginalStorageHelper(context).getWritableDatabase();
	}
	public static OriginalStorageDB getInstance(Context context){
		// The first caller's context is the one used to open the database.
		if(cahce==null)
			cahce=new OriginalStorageDB(context);
		return cahce;
	}
	/*
	 * db: original.db
	 * db tables : original
	 */
	class OriginalStorageHelper extends SQLiteOpenHelper{
		public OriginalStorageHelper(Context context) {
			super(context, DB.DB_NAME, null, DB.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer InstandMessageTableSql=new StringBuffer();
			// originalid is INTEGER PRIMARY KEY and the insert never sets it, so SQLite assigns
			// it.
			InstandMessageTableSql.append("CREATE TABLE ").append(DB.TABLE_NAME).append("(")
			.append(DB.ORIGINAL_ID).append(" INTEGER PRIMARY KEY, ")
			.append(DB.NET_URL).append(" VARCHAR default null, ")
			.append(DB.LOCAL_URL).append(" VARCHAR default null")
			.append(")");
			db.execSQL(InstandMessageTableSql.toString());
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
	
	/**
	 * neturl has no uniqueness rule, so adding the same URL twice keeps two rows.
	 */
	public void addOriginalStorage(String neturl,String localurl){
		ContentValues values=new ContentValues();
		values.put(DB.NET_URL, neturl);
		values.put(DB.LOCAL_URL, localurl);
		db.insert(DB.TABLE_NAME, null, values);
	}
	public String getLocalUrl(String neturl){
		// There is no ORDER BY, so when a URL has several rows, the local path returned is
		// whichever row the query yields first.
		Cursor cursor=db.query(DB.TABLE_NAME, new String[]{DB.LOCAL_URL}
		, DB.NET_URL+"=?", new String[]{neturl}, null, null, null);
		if(cursor.moveToNext()){
			String localurl=cursor.getString(cursor.getColumnIndex(DB.LOCAL_URL));
			cursor.close();
			return localurl;
		}else{
			cursor.close();
			return null;
		}
	}
	public void deleteLocalUrl(String neturl) {
		// Removes every row with this network URL, duplicates included.
		db.delete(DB.TABLE_NAME, DB.NET_URL+"=?", new String[]{neturl});
    }
	
	interface DB{
		public static final String DB_NAME="original.db";
		/**
		 * Version 2 with an empty onUpgrade, so an existing database at version 1 is opened with
		 * its schema unchanged.
		 */
		public static final int DB_VERSION=2;
		public static final String TABLE_NAME="original";
		
		public static final String ORIGINAL_ID="originalid";
		public static final String NET_URL="neturl";
		public static final String LOCAL_URL="localurl";
	}

}
