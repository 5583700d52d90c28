/*
 * Keeps four note lists (new, hot, friend and circle), each a table of note id, user id and game
 * id rows in its own SQLite file. The note body, geo info and user extension info go to the shared
 * CoreCache, tagged with the list's type constant. Every add goes through insert, which updates
 * the row with the same note id or adds a new one, then passes the parts to CoreCache. Reads walk
 * a table from the highest id down and rebuild each NoteData from CoreCache, skipping notes it no
 * longer has. Clearing asks CoreCache to drop each row's parts for that type, then empties the
 * table.
 */
package com.valrono.prirenix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrono.prirenix.bean.note.NoteGeoInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.database.core.CoreCache;
import com.valrono.prirenix.database.core.PrireNixSqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class NoteCache {
	private static final String TAG = "NoteCache";
	private static final String NAME = "note";
	private static final int VERSION = 1;
	private static final String TABLE_NEW = "new";
	private static final String TABLE_HOT = "hot";
	private static final String TABLE__FRIEND = "friend";
	private static final String TABLE__CIRCLE = "circle";
	private static final String ID = "id";
	private static final String NOTEID = "noteid";
	private static final String USERID = "userid";
	private static final String GAMEID = "gameid";
	private SQLiteDatabase db;
	/**
	 * Holds the note contents. The tables here only record which note ids belong to which list.
	 */
	private CoreCache coreCache;

	public NoteCache(Context context) {
		// The helper gets the application context, so it does not keep the caller's context.
		db = new NoteHelper(context.getApplicationContext()).getWritableDatabase();
		coreCache = CoreCache.getInstance(context);
	}

	public void addHotNotes(List<NoteData> list) {
		// Adds from the last element to the first, so the first element gets the highest id. Reads
		// sort by id descending, so the list returns in its original order. Example: [A,B,C] is
		// inserted C,B,A with ids 1,2,3 and is read back as A,B,C.
		for (int i = list.size() - 1; i >= 0; i--) {
			addHotNote(list.get(i));
		}
	}

	public void addHotNote(NoteData noteData) {
		insert(TABLE_HOT, noteData, CoreCache.TYPE_HOT);
	}

	public void addNewNotes(List<NoteData> list) {
		// Reverse order for the same reason as in addHotNotes.
		for (int i = list.size() - 1; i >= 0; i--) {
			addNewNote(list.get(i));
		}
	}

	public void addNewNote(NoteData noteData) {
		insert(TABLE_NEW, noteData, CoreCache.TYPE_NEW);
	}

	public void addFriendNotes(List<NoteData> list) {
		// Reverse order so that getFriendNotes returns the list in the order given.
		for (int i = list.size() - 1; i >= 0; i--) {
			addFriendNote(list.get(i));
		}
	}

	public void addFriendNote(NoteData noteData) {
		insert(TABLE__FRIEND, noteData, CoreCache.TYPE_FRIEND);
	}

	public void addCircleNotes(List<NoteData> list) {
		// Reverse order so that getCircleNotes returns the list in the order given.
		for (int i = list.size() - 1; i >= 0; i--) {
			addCircleNote(list.get(i));
		}
	}

	public void addCircleNote(NoteData noteData) {
		insert(TABLE__CIRCLE, noteData, CoreCache.TYPE_CIRCLE);
	}

	private void insert(String tableName, NoteData noteData, int type) {
		try {
			// Keeps one row per note id in each table. An update keeps the row's id, so a note
			// that is already listed keeps its position instead of moving to the top.
			if (isExist(noteData.getNoteInfo().getNoteId(), tableName)) {
				update(tableName, noteData);
			} else {
				db.insert(tableName, null, getValues(noteData.getNoteInfo()));
			}
			// CoreCache is called on both branches, with the type telling it which list holds the
			// note.
			coreCache.addNote(noteData.getNoteInfo(), type);
			coreCache.addGeo(noteData.getGeoInfo(), type);
			coreCache.addUserExt(noteData.getExtInfo(), type);
		} catch (Exception e) {
			// There is no transaction, so if CoreCache fails after the row is written, the row
			// stays. The error is logged and only this note is skipped.
			Log.i(TAG, "insert table failed ! table name " + tableName, e);
		}
	}

	private void update(String tableName, NoteData noteData) {
		String whereClause = NOTEID + "=?";
		// The note id is passed as a bound argument instead of being written into the clause text.
		String[] whereArgs = { String.valueOf(noteData.getNoteInfo().getNoteId()) };
		db.update(tableName, getValues(noteData.getNoteInfo()), whereClause, whereArgs);
	}

	public List<NoteData> getHotNotes() {
		return getNotes(TABLE_HOT);
	}

	public List<NoteData> getNewNotes() {
		return getNotes(TABLE_NEW);
	}

	public List<NoteData> getFriendNotes() {
		return getNotes(TABLE__FRIEND);
	}

	public List<NoteData> getCircleNotes() {
		return getNotes(TABLE__CIRCLE);
	}

	private List<NoteData> getNotes(String tableName) {
		List<NoteData> list = new ArrayList<NoteData>();
		Cursor cursor = null;
		// The autoincrement id gives insertion order, so descending returns the most recently
		// inserted rows first.
		String sql = "SELECT * FROM " + tableName + " ORDER BY " + ID + " desc";
		try {
			cursor = getCursor(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long noteid = cursor.getLong(cursor.getColumnIndex(NOTEID));
					long userid = cursor.getLong(cursor.getColumnIndex(USERID));
					long gameid = cursor.getLong(cursor.getColumnIndex(GAMEID));
					NoteInfo noteInfo = coreCache.getNote(noteid);
					// A row whose note is missing from CoreCache yields nothing, so the result can
					// be shorter than the table.
					if(noteInfo!=null){
						NoteData noteData = new NoteData();
						// The user id and game id stored in this table replace those on the note
						// read back from CoreCache.
						noteInfo.setUserId(userid);
						noteInfo.setGameId(gameid);
						noteData.setNoteInfo(noteInfo);
						
						NoteGeoInfo noteGeo = coreCache.getNoteGeo(noteid);
						noteData.setGeoInfo(noteGeo);
						// The state, collection and danmu flags are set to fixed values for every
						// note read from here; nothing stored supplies them.
						noteData.setState(NoteData.STATE_NORMAL);
						noteData.setCollection(NoteData.UNCLOOECTED);
						noteData.setDanmuOpen(NoteData.DANMU_OPENED);
						UserExtInfo userExt = coreCache.getUserExt(userid);
						noteData.setExtInfo(userExt);
						list.add(noteData);
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "get  Notes  failed,table name "+tableName, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private ContentValues getValues(NoteInfo noteInfo) {
		ContentValues values = new ContentValues();
		values.clear();
		values.put(NOTEID, noteInfo.getNoteId());
		values.put(USERID, noteInfo.getUserId());
		values.put(GAMEID, noteInfo.getGameId());
		return values;
	}

	public void deleteHotNotes() {
		clear(TABLE_HOT, CoreCache.TYPE_HOT);
	}

	public void deleteNewNotes() {
		clear(TABLE_NEW, CoreCache.TYPE_NEW);
	}

	public void deleteFriendsNotes() {
		clear(TABLE__FRIEND, CoreCache.TYPE_FRIEND);
	}

	public void deleteCircleNotes() {
		clear(TABLE__CIRCLE, CoreCache.TYPE_CIRCLE);
	}

	/**
	 * The table rows are the only record of which ids belong to this list, so CoreCache is told to
	 * drop each row's parts for this type before the rows are deleted.
	 */
	private void clear(String tableName, int type) {
		Cursor cursor = null;
		String sql = "SELECT * FROM " + tableName;
		try {
			cursor = getCursor(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long noteid = cursor.getLong(cursor.getColumnIndex(NOTEID));
					long userid = cursor.getLong(cursor.getColumnIndex(USERID));
					coreCache.clearNote(noteid, type);
					coreCache.clearNoteGeo(noteid, type);
					coreCache.clearUserext(userid, type);
				}
			}
			// Runs only after the scan finishes. Any exception skips the delete and is swallowed
			// without a log.
			db.delete(tableName, null, null);
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private Cursor getCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	private boolean isExist(long noteId, String tableName) {
		boolean isExist = false;
		Cursor cursor = null;
		// The note id is written into the SQL as a number, and any matching row makes it count as
		// existing.
		String sql = "SELECT " + NOTEID + " from " + tableName + " WHERE " + NOTEID + "=" + noteId;
		try {
			cursor = getCursor(sql);
			if (cursor != null) {
				// If the query throws, isExist stays false, so insert tries a plain insert.
				isExist = cursor.getCount() > 0;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Opens the "note" database at version 1. onUpgrade does nothing, so the schema comes from
	 * onCreate alone.
	 */
	class NoteHelper extends PrireNixSqliteHelper {

		public NoteHelper(Context context) {
			super(context, NAME, null, VERSION);
		}
		/*
		 * new, hot, friend and circle all share (id,noteid,userid,gameid)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String newSql = "CREATE TABLE " + TABLE_NEW + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ NOTEID + " INTEGER default 0, " + USERID + " INTEGER default 0, "
					+ GAMEID + " INTEGER default 0)";
			String hotSql = "CREATE TABLE " + TABLE_HOT + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ NOTEID + " INTEGER default 0, " + USERID + " INTEGER default 0, "
					+ GAMEID + " INTEGER default 0)";
			String friendSql = "CREATE TABLE " + TABLE__FRIEND + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ NOTEID + " INTEGER default 0, " + USERID + " INTEGER default 0, "
					+ GAMEID + " INTEGER default 0)";
			String circleSql = "CREATE TABLE " + TABLE__CIRCLE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ NOTEID + " INTEGER default 0, " + USERID + " INTEGER default 0, "
					+ GAMEID + " INTEGER default 0)";
			// All four statements share one try, so a failure stops the later tables from being
			// created. The error is only logged, so opening the database still goes ahead.
			try {
				db.execSQL(newSql);
				db.execSQL(hotSql);
				db.execSQL(friendSql);
				db.execSQL(circleSql);
			} catch (Exception e) {
				Log.e(TAG, "crate table failed!", e);
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
