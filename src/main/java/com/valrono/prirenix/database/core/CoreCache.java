/*
 * Keeps a local SQLite cache of notes, their location records and per-user profile records, with
 * one table for each. Every row carries four flag columns that record which feed lists (new, hot,
 * circle, friend) currently reference it. The add methods upsert: they check whether the key
 * exists, then update or insert, and in both cases the flag for the given feed is set to 1. The
 * clear methods reset a single flag to 0, and clearNoUseData then deletes rows whose four flags
 * are all 0. Reads build beans from raw queries. Most database errors are caught, so a failed call
 * leaves an empty result or no change rather than throwing.
 */
package com.valrono.prirenix.database.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.note.NoteGeoInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.utlis.Log;

import java.util.ArrayList;
import java.util.List;

public class CoreCache {

    private static final String TAG = "CoreCache";

    /**
     * Feed identifiers passed as the int type argument. putValuesType maps each one to its flag
     * column; any other value touches no flag.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_CIRCLE = 2;
    public static final int TYPE_FRIEND = 3;

    /**
     * Writable handle opened once in the constructor and shared by every query, insert, update and
     * delete below.
     */
    private SQLiteDatabase db;
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static CoreCache cache;

    /**
     * Database name, version, table names and column names. Inside this interface the TYPE_* names
     * are column-name strings. Outside it, in CoreCache, the bare TYPE_* names are the int feed
     * constants, so putValuesType compares ints and writes DB.TYPE_* strings.
     */
    public interface DB {
        public static final String NAME = "core";
        /**
         * Raising this makes the helper call onUpgrade with the stored version. Version 2 is the
         * one that added fileheight and filewidth to the note table.
         */
        public static final int VERSION = 2;

        public static final String TABLE_NOTE = "note";
        public static final String TABLE_GEO = "geo";
        public static final String TABLE_USEREXT = "userext";

        public static final String NOTEID = "noteid";
        public static final String TIME = "time";
        public static final String CONTENT = "content";
        public static final String BUCKET = "bucket";
        public static final String FILEHEIGHT = "fileheight";
        public static final String FILEWIDTH = "filewidth";
        public static final String ATTACHMENTURL = "attachmenturl";
        public static final String LIKECOUNT = "likecount";
        public static final String COMMENTCOUNT = "commentcount";
        public static final String ORIGINNOTEID = "originnoteid";
        public static final String STATE = "state";
        public static final String TYPE_HOT = "typehot";
        public static final String TYPE_NEW = "typenew";
        public static final String TYPE_CIRCLE = "typecircle";
        public static final String TYPE_FRIEND = "typefriend";
        public static final String COLLECTION_COUNT = "collectioncount";

        public static final String POIID = "poiid";
        public static final String POINAME = "poiname";
        public static final String POITYPE = "poitype";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";

        public static final String USERID = "userid";
        public static final String NICKNAME = "nickname";
        public static final String HEADPHOTO = "headphoto";
        public static final String VIP = "vip";
        public static final String MONEY = "money";
        public static final String MOOD = "mood";
        public static final String ISFOLLOWED = "isfollowed";
        public static final String FUNS_COUNT = "funs_count";
        public static final String FOLLOWS_COUNT = "follows_count";
    }

    /**
     * The application context is taken, so the long-lived singleton holds no reference to the
     * caller's component. getWritableDatabase runs onCreate or onUpgrade on the helper when
     * needed.
     */
    private CoreCache(Context context) {
        db = new CoreSqliteHelper(context.getApplicationContext()).getWritableDatabase();

    }

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static CoreCache getInstance(Context context) {
        if (cache == null) {
            cache = new CoreCache(context);
        }
        return cache;
    }

    /**
     * Each element goes through addNote with the same feed type, so nulls inside the list are
     * skipped but a null list throws.
     */
    public void addNotes(List<NoteInfo> beans, int type) {
        for (int i = 0; i < beans.size(); i++) {
            addNote(beans.get(i), type);
        }
    }

    /**
     * Upsert keyed by noteId. Because the ContentValues carry only the one flag column for this
     * type, other feed flags keep their values. For example, a note stored as hot (typehot=1) and
     * later added as new ends up with typehot=1 and typenew=1.
     */
    public void addNote(NoteInfo noteBean, int type) {
        if (noteBean != null) {
            db.getVersion();
            if (isNoteExist(noteBean.getNoteId())) {
                updateNote(noteBean, type, false);
            } else {
                instert(DB.TABLE_NOTE, getValues(noteBean, type));
            }
        }
    }

    public void addGeos(List<NoteGeoInfo> noteGeoBeans, int type) {
        for (int i = 0; i < noteGeoBeans.size(); i++) {
            addGeo(noteGeoBeans.get(i), type);
        }
    }

    /**
     * Same upsert as addNote, but on the geo table, keyed by the note id the location belongs to.
     */
    public void addGeo(NoteGeoInfo geoBean, int type) {
        if (geoBean != null) {
            if (isGeoExist(geoBean.getNoteId())) {
                updateGeo(geoBean, type);
            } else {
                instert(DB.TABLE_GEO, getValues(geoBean, type));
            }
        }
    }

    public void addUserExts(List<UserExtInfo> userExtBeans, int type) {
        for (int i = 0; i < userExtBeans.size(); i++) {
            addUserExt(userExtBeans.get(i), type);
        }
    }

    /**
     * Stores the record under TYPE_NEW, which sets its typenew flag to 1. That keeps the row out
     * of clearNoUseData's all-zero delete unless the flag is cleared again.
     */
    public void addCurrUserExt(UserExtInfo ext) {
        addUserExt(ext, TYPE_NEW);
    }

    /**
     * userid is not a primary key in the userext table, so this existence check is what keeps one
     * row per user when rows come in through this method.
     */
    public void addUserExt(UserExtInfo ext, int type) {
        if (ext != null) {
            if (isUserExtExist(ext.getUserId())) {
                updateUserExt(ext, type);
            } else {
                instert(DB.TABLE_USEREXT, getValues(ext, type));
            }
        }
    }

    public List<NoteInfo> getNotes() {
        String sql = "SELECT * FROM " + DB.TABLE_NOTE;
        return getNotes(sql);
    }

    /**
     * The numeric id is concatenated into the SQL. Returns the first matching row, or null when
     * none exists or the read fails.
     */
    public NoteInfo getNote(long noteId) {
        String sql = "SELECT * FROM " + DB.TABLE_NOTE + " where " + DB.NOTEID + "=" + noteId;
        List<NoteInfo> beans = getNotes(sql);
        return (beans.size() > 0) ? beans.get(0) : null;
    }

    /**
     * Only the data columns are mapped back into the bean; the four feed flag columns are not
     * read. Any exception ends the loop early, and the rows collected up to that point are
     * returned.
     */
    private List<NoteInfo> getNotes(String sql) {
        List<NoteInfo> beans = new ArrayList<NoteInfo>();
        Cursor c = null;
        try {
            c = getCursor(sql);
            if (c != null) {
                while (c.moveToNext()) {
                    NoteInfo noteBean = new NoteInfo();
                    noteBean.setNoteId(c.getLong(c.getColumnIndex(DB.NOTEID)));
                    noteBean.setTime(c.getLong(c.getColumnIndex(DB.TIME)));
                    noteBean.setContent(c.getString(c.getColumnIndex(DB.CONTENT)));
                    noteBean.setBucket(c.getString(c.getColumnIndex(DB.BUCKET)));
                    noteBean.setAttachmentUrl(c.getString(c.getColumnIndex(DB.ATTACHMENTURL)));
                    noteBean.setLikeCount(c.getInt(c.getColumnIndex(DB.LIKECOUNT)));
                    noteBean.setCommentCount(c.getInt(c.getColumnIndex(DB.COMMENTCOUNT)));
                    noteBean.setOriginNoteId(c.getLong(c.getColumnIndex(DB.ORIGINNOTEID)));
                    noteBean.setState(c.getInt(c.getColumnIndex(DB.STATE)));
                    noteBean.setCollectionCount(c.getInt(c.getColumnIndex(DB.COLLECTION_COUNT)));
                    noteBean.setAttachmentHeight(c.getInt(c.getColumnIndex(DB.FILEHEIGHT)));
                    noteBean.setAttachmentWidth(c.getInt(c.getColumnIndex(DB.FILEWIDTH)));
                    beans.add(noteBean);
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return beans;
    }

    public List<NoteGeoInfo> getNoteGeos() {
        String sql = "SELECT * FROM " + DB.TABLE_GEO;
        return getNoteGeos(sql);
    }

    /**
     * Returns null when no location row exists for the note.
     */
    public NoteGeoInfo getNoteGeo(long noteId) {
        String sql = "SELECT * FROM " + DB.TABLE_GEO + " where " + DB.NOTEID + "=" + noteId;
        List<NoteGeoInfo> beans = getNoteGeos(sql);
        return (beans.size() > 0) ? beans.get(0) : null;
    }

    /**
     * Longitude and latitude are read as floats, matching the float column type in the table
     * definition.
     */
    private List<NoteGeoInfo> getNoteGeos(String sql) {
        List<NoteGeoInfo> beans = new ArrayList<NoteGeoInfo>();
        Cursor c = null;
        try {
            c = getCursor(sql);
            if (c != null) {
                while (c.moveToNext()) {
                    NoteGeoInfo geoBean = new NoteGeoInfo();
                    geoBean.setNoteId(c.getLong(c.getColumnIndex(DB.NOTEID)));
                    geoBean.setPoiId(c.getLong(c.getColumnIndex(DB.POIID)));
                    geoBean.setPoiName(c.getString(c.getColumnIndex(DB.POINAME)));
                    geoBean.setPoiType(c.getInt(c.getColumnIndex(DB.POITYPE)));
                    geoBean.setLongitude(c.getFloat(c.getColumnIndex(DB.LONGITUDE)));
                    geoBean.setLatitude(c.getFloat(c.getColumnIndex(DB.LATITUDE)));
                    beans.add(geoBean);
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return beans;
    }

    public List<UserExtInfo> getUserExts() {
        String sql = "SELECT * FROM " + DB.TABLE_USEREXT;
        return getUserExts(sql);
    }

    /**
     * Unlike getNote and getNoteGeo, a miss returns a new empty bean rather than null.
     * updateFollowCount relies on this to build the current user's record from scratch.
     */
    public UserExtInfo getUserExt(long userId) {
        String sql = "SELECT * FROM " + DB.TABLE_USEREXT + " where " + DB.USERID + "=" + userId;
        List<UserExtInfo> beans = getUserExts(sql);
        return (beans.size() > 0) ? beans.get(0) : new UserExtInfo();
    }

    /**
     * Same mapping pattern as getNotes, but failures are printed and not silently dropped.
     */
    private List<UserExtInfo> getUserExts(String sql) {
        List<UserExtInfo> beans = new ArrayList<UserExtInfo>();
        Cursor cursor = null;
        try {
            cursor = getCursor(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    UserExtInfo userExt = new UserExtInfo();
                    userExt.setUserId(cursor.getLong(cursor.getColumnIndex(DB.USERID)));
                    userExt.setNickName(cursor.getString(cursor.getColumnIndex(DB.NICKNAME)));
                    userExt.setHeadPhoto(cursor.getString(cursor.getColumnIndex(DB.HEADPHOTO)));
                    userExt.setVip(cursor.getInt(cursor.getColumnIndex(DB.VIP)));
                    userExt.setMoney(cursor.getInt(cursor.getColumnIndex(DB.MONEY)));
                    userExt.setMood(cursor.getString(cursor.getColumnIndex(DB.MOOD)));
                    userExt.setBucket(cursor.getString(cursor.getColumnIndex(DB.BUCKET)));
                    userExt.setIsFollow(cursor.getInt(cursor.getColumnIndex(DB.ISFOLLOWED)));
                    userExt.setFollowCount(cursor.getInt(cursor.getColumnIndex(DB.FOLLOWS_COUNT)));
                    userExt.setFunsCount(cursor.getInt(cursor.getColumnIndex(DB.FUNS_COUNT)));
                    beans.add(userExt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Sets only this feed's flag to 0. The row stays in the table until clearNoUseData finds all
     * four flags at 0. With an unrecognised type the values are empty; SQLiteDatabase.update
     * rejects empty values with an exception, which is caught here.
     */
    public void clearNote(long noteId, int type) {
        String whereClause = DB.NOTEID + "=?";
        String[] whereArgs = new String[] {
            String.valueOf(noteId)
        };
        try {
            db.update(DB.TABLE_NOTE, getValues(type), whereClause, whereArgs);
        } catch (Exception e) {
        }
    }

    public void clearNoteGeo(long noteId, int type) {
        String whereClause = DB.NOTEID + "=?";
        String[] whereArgs = new String[] {
            String.valueOf(noteId)
        };
        try {
            db.update(DB.TABLE_GEO, getValues(type), whereClause, whereArgs);
        } catch (Exception e) {
        }
    }

    /**
     * The current account's row is skipped, so its flags are never reset here and clearNoUseData
     * cannot remove it through this path.
     */
    public void clearUserext(long userId, int type) {
        long userCurr = AccountManager.getInsatnce().getAccountInfo().getUserId();
        if (userId != userCurr) {
            String whereClause = DB.USERID + "=?";
            String[] whereArgs = new String[] {
                String.valueOf(userId)
            };
            try {
                db.update(DB.TABLE_USEREXT, getValues(type), whereClause, whereArgs);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes rows in all three tables that no feed references, meaning all four flags are 0. The
     * clear methods are meant to run first. A row inserted with an unrecognised type never gets a
     * flag set, so it is removed by the next call.
     */
    public void clearNoUseData() {
        String whereClause = DB.TYPE_CIRCLE + "=? and " + DB.TYPE_HOT + "=? and " + DB.TYPE_NEW
                + "=? and " + DB.TYPE_FRIEND + "=?";
        String key = String.valueOf(0);
        String[] whereArgs = new String[] {
                key, key, key, key
        };
        try {
            db.delete(DB.TABLE_NOTE, whereClause, whereArgs);
            db.delete(DB.TABLE_GEO, whereClause, whereArgs);
            db.delete(DB.TABLE_USEREXT, whereClause, whereArgs);
        } catch (Exception e) {
        }
    }

    /**
     * Values holding only the given feed's flag set to 0, used by the clear methods.
     */
    private ContentValues getValues(int type) {
        ContentValues values = new ContentValues();
        putValuesType(values, type, 0);
        return values;
    }

    /**
     * A single insert in its own transaction. On an exception endTransaction runs without
     * setTransactionSuccessful, so the insert is rolled back and only logged.
     */
    private void instert(String tableName, ContentValues values) {
        db.beginTransaction();
        try {
            db.insert(tableName, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(TAG, "insert to table failed ,table name " + tableName, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every data column of the existing row and sets this feed's flag to 1. The clear
     * argument is not read.
     */
    private void updateNote(NoteInfo noteBean, int type, boolean clear) {
        try {
            String whereClause = DB.NOTEID + "=?";
            String[] whereArgs = new String[] {
                String.valueOf(noteBean.getNoteId())
            };
            db.update(DB.TABLE_NOTE, getValues(noteBean, type), whereClause, whereArgs);
        } catch (Exception e) {
            Log.i(TAG, "update table failed ,table name " + DB.TABLE_NOTE, e);
        }
    }

    private void updateGeo(NoteGeoInfo geoBean, int type) {
        try {
            String whereClause = DB.NOTEID + "=?";
            String[] whereArgs = new String[] {
                String.valueOf(geoBean.getNoteId())
            };
            db.update(DB.TABLE_GEO, getValues(geoBean, type), whereClause, whereArgs);
        } catch (Exception e) {
            Log.i(TAG, "update table failed ,table name " + DB.TABLE_GEO, e);
        }
    }

    private void updateUserExt(UserExtInfo noteBean, int type) {
        try {
            String whereClause = DB.USERID + "=?";
            String[] whereArgs = new String[] {
                String.valueOf(noteBean.getUserId())
            };
            db.update(DB.TABLE_USEREXT, getValues(noteBean, type), whereClause, whereArgs);
        } catch (Exception e) {
            Log.i(TAG, "update table failed ,table name " + DB.TABLE_USEREXT, e);
        }
    }

    /**
     * Adjusts the current user's follow count by a signed delta and clamps it at zero. For
     * example, a stored count of 1 and changedCount of -3 give -2, which is stored as 0. The id is
     * set explicitly because getUserExt may return an empty bean, and the write must be keyed to
     * the current user.
     */
    public void updateFollowCount(int changedCount) {
        long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        UserExtInfo userExtInfo = getUserExt(userId);
        userExtInfo.setUserId(userId);
        int count = userExtInfo.getFollowCount();
        count += changedCount;
        if (count < 0)
            count = 0;
        userExtInfo.setFollowCount(count);
        addCurrUserExt(userExtInfo);
    }

    /**
     * Removes the note and its location row outright, without touching flags. The author's profile
     * row is also deleted, unless the author is the signed-in account.
     */
    public void deleteNote(long noteid, long userId) {
        String whereClause = DB.NOTEID + "=?";
        String[] whereArgs = new String[] {
            String.valueOf(noteid)
        };
        delete(DB.TABLE_NOTE, whereClause, whereArgs);
        whereClause = DB.NOTEID + "=?";
        whereArgs = new String[] {
            String.valueOf(noteid)
        };
        delete(DB.TABLE_GEO, whereClause, whereArgs);
        if (userId != AccountManager.getInsatnce().getAccountInfo().getUserId()) {
            whereClause = DB.USERID + "=?";
            whereArgs = new String[] {
                String.valueOf(userId)
            };
            delete(DB.TABLE_USEREXT, whereClause, whereArgs);
        }
    }

    /**
     * Wipes the note and geo tables completely, but keeps the current account's profile row.
     */
    public void deleteAllNotes() {
        delete(DB.TABLE_NOTE, null, null);
        delete(DB.TABLE_GEO, null, null);
        deleteUserExtWithoutCurrentUser();
    }

    /**
     * userid != current id, so every other user's row is deleted.
     */
    private void deleteUserExtWithoutCurrentUser() {
        long currentUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        String whereClause = DB.USERID + "!=?";
        String[] whereArgs = new String[] {
                String.valueOf(currentUserId)
        };
        delete(DB.TABLE_USEREXT, whereClause, whereArgs);
    }

    /**
     * A null whereClause deletes every row in the table. Exceptions are swallowed, so callers
     * cannot tell whether anything was removed.
     */
    private void delete(String table, String whereClause, String[] whereArgs) {
        try {
            db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
        }
    }

    /**
     * All note data columns plus this feed's flag set to 1. Used for both insert and update.
     */
    private ContentValues getValues(NoteInfo noteBean, int type) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put(DB.NOTEID, noteBean.getNoteId());
        values.put(DB.TIME, noteBean.getTime());
        values.put(DB.CONTENT, noteBean.getContent());
        values.put(DB.BUCKET, noteBean.getBucket());
        values.put(DB.ATTACHMENTURL, noteBean.getAttachmentUrl());
        values.put(DB.LIKECOUNT, noteBean.getLikeCount());
        values.put(DB.COMMENTCOUNT, noteBean.getCommentCount());
        values.put(DB.ORIGINNOTEID, noteBean.getOriginNoteId());
        values.put(DB.STATE, noteBean.getState());
        values.put(DB.COLLECTION_COUNT, noteBean.getCollectionCount());
        values.put(DB.FILEHEIGHT, noteBean.getAttachmentHeight());
        values.put(DB.FILEWIDTH, noteBean.getAttachmentWidth());
        putValuesType(values, type, 1);
        return values;
    }

    private ContentValues getValues(NoteGeoInfo noteGeoBean, int type) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put(DB.NOTEID, noteGeoBean.getNoteId());
        values.put(DB.POIID, noteGeoBean.getPoiId());
        values.put(DB.POINAME, noteGeoBean.getPoiName());
        values.put(DB.POITYPE, noteGeoBean.getPoiType());
        values.put(DB.LONGITUDE, noteGeoBean.getLongitude());
        values.put(DB.LATITUDE, noteGeoBean.getLatitude());
        putValuesType(values, type, 1);
        return values;
    }

    /**
     * The flag is set to 1 here as well, so addCurrUserExt marks the current user's row with
     * typenew=1.
     */
    private ContentValues getValues(UserExtInfo userExt, int type) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put(DB.USERID, userExt.getUserId());
        values.put(DB.NICKNAME, userExt.getNickName());
        values.put(DB.HEADPHOTO, userExt.getHeadPhoto());
        values.put(DB.VIP, userExt.getVip());
        values.put(DB.MONEY, userExt.getMoney());
        values.put(DB.BUCKET, userExt.getBucket());
        values.put(DB.ISFOLLOWED, userExt.getIsFollow());
        values.put(DB.MOOD, userExt.getMood());
        values.put(DB.FOLLOWS_COUNT, userExt.getFollowCount());
        values.put(DB.FUNS_COUNT, userExt.getFunsCount());
        putValuesType(values, type, 1);
        return values;
    }

    /**
     * typeValue 1 marks membership in the feed and 0 clears it. Only one column is ever written;
     * if type matches none of the four constants, values are left unchanged.
     */
    private void putValuesType(ContentValues values, int type, int typeValue) {
        if (type == TYPE_HOT) {
            values.put(DB.TYPE_HOT, typeValue);
        } else if (type == TYPE_NEW) {
            values.put(DB.TYPE_NEW, typeValue);
        } else if (type == TYPE_CIRCLE) {
            values.put(DB.TYPE_CIRCLE, typeValue);
        } else if (type == TYPE_FRIEND) {
            values.put(DB.TYPE_FRIEND, typeValue);
        }
    }

    /**
     * The id is a long, so concatenating it into the SQL yields a plain numeric literal.
     */
    private boolean isNoteExist(long noteid) {
        String sql = "SELECT " + DB.NOTEID + " from " + DB.TABLE_NOTE + " where " + DB.NOTEID + "=" + noteid;
        return isExist(sql);
    }

    private boolean isGeoExist(long noteid) {
        String sql = "SELECT " + DB.NOTEID + " from " + DB.TABLE_GEO + " where " + DB.NOTEID + "=" + noteid;
        return isExist(sql);
    }

    private boolean isUserExtExist(long userId) {
        String sql = "SELECT " + DB.USERID + " from " + DB.TABLE_USEREXT + " where " + DB.USERID + "=" + userId;
        return isExist(sql);
    }

    /**
     * Any error reports false, which makes the add methods attempt an insert instead of an update.
     */
    private boolean isExist(String sql) {
        Cursor cursor = null;
        boolean exist = false;
        try {
            cursor = getCursor(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * Raw SQL with no bound arguments. Callers build the statement themselves, concatenating only
     * table names, column names and numeric ids.
     */
    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * Supplies the schema for the core database: onCreate for fresh installs and onUpgrade for
     * stored versions below DB.VERSION.
     */
    class CoreSqliteHelper extends PrireNixSqliteHelper {

        public CoreSqliteHelper(Context context) {
            super(context, DB.NAME, null, DB.VERSION);
        }

        /**
         * Creates all three tables with every current column, including fileheight and filewidth,
         * so fresh installs never need the upgrade step. Note and geo rows are keyed by noteid as
         * primary key; userext has no key constraint. Each CREATE has its own try block, so one
         * failure does not stop the others.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            String SQL_NOTE = "CREATE TABLE " + DB.TABLE_NOTE
                    + "(" + DB.NOTEID + " INTEGER PRIMARY KEY, "
                    + DB.TIME + " INTEGER default 0, "
                    + DB.CONTENT + " VARCHAR default null, "
                    + DB.ATTACHMENTURL + " VARCHAR default null, "
                    + DB.LIKECOUNT + "  INTEGER default 0, "
                    + DB.COMMENTCOUNT + " INTEGER default 0, "
                    + DB.ORIGINNOTEID + " INTEGER default 0, "
                    + DB.TYPE_HOT + " INTEGER default 0, "
                    + DB.TYPE_NEW + " INTEGER default 0, "
                    + DB.TYPE_CIRCLE + " INTEGER default 0, "
                    + DB.TYPE_FRIEND + " INTEGER default 0, "
                    + DB.COLLECTION_COUNT + " INTEGER default 0, "
                    + DB.BUCKET + " VARCHAR default null, "
                    + DB.FILEHEIGHT + " INTEGER default 0, "
                    + DB.FILEWIDTH + " INTEGER default 0, "
                    + DB.STATE + " INTEGER default 0)";

            String SQL_GEO = "CREATE TABLE " + DB.TABLE_GEO
                    + "(" + DB.NOTEID + " INTEGER PRIMARY KEY, "
                    + DB.POIID + " VARCHAR default null, "
                    + DB.POINAME + " VARCHAR default null, "
                    + DB.POITYPE + " INTEGER default 0, "
                    + DB.LONGITUDE + " float default 0, "
                    + DB.TYPE_HOT + " INTEGER default 0, "
                    + DB.TYPE_NEW + " INTEGER default 0, "
                    + DB.TYPE_CIRCLE + " INTEGER default 0, "
                    + DB.TYPE_FRIEND + " INTEGER default 0, "
                    + DB.LATITUDE + " float default 0)";

            String SQL_USREEXT = "CREATE TABLE " + DB.TABLE_USEREXT
                    + "(" + DB.USERID + " INTEGER default 0, "
                    + DB.NICKNAME + " VARCHAR default null, "
                    + DB.HEADPHOTO + " VARCHAR default null, "
                    + DB.VIP + " INTEGER default 0, "
                    + DB.MONEY + " INTEGER default 0, "
                    + DB.TYPE_HOT + " INTEGER default 0, "
                    + DB.TYPE_NEW + " INTEGER default 0, "
                    + DB.TYPE_CIRCLE + " INTEGER default 0, "
                    + DB.TYPE_FRIEND + " INTEGER default 0, "
                    + DB.BUCKET + " VARCHAR default null, "
                    + DB.ISFOLLOWED + " INTEGER default 0, "
                    + DB.MOOD + " VARCHAR default null, "
                    + DB.FOLLOWS_COUNT + " INTEGER default 0, "
                    + DB.FUNS_COUNT + " INTEGER default 0)";
            try {
                db.execSQL(SQL_NOTE);
            } catch (Exception e) {
                Log.i(TAG, "create core table failed!", e);
            }
            try {
                db.execSQL(SQL_GEO);
            } catch (Exception e) {
                Log.i(TAG, "create core table failed!", e);
            }
            try {
                db.execSQL(SQL_USREEXT);
            } catch (Exception e) {
                Log.i(TAG, "create core table failed!", e);
            }
        }

        /**
         * Applies changes step by step from oldVersion. Below 2, the two attachment size columns
         * are added to the note table. Both ALTERs share one try block, so if the first fails the
         * second is skipped and only a log line records it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            int version = oldVersion;
            if (version < 2) {
                String sql = "ALTER TABLE " + DB.TABLE_NOTE + " ADD COLUMN "
                        + DB.FILEHEIGHT + " INTEGER default 0";
                try {
                    db.execSQL(sql);
                    sql = "ALTER TABLE " + DB.TABLE_NOTE + " ADD COLUMN "
                            + DB.FILEWIDTH + " INTEGER default 0";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Log.i(TAG, "alert table failed! table name " + DB.TABLE_NOTE, e);
                }
            }
        }

    }

}
