/*
 * Caches the current account's friends in SQLite, in a per-account table named "friend" followed
 * by the account user id. The constructor opens the database through FriendHelper and runs its
 * create statement itself. addFriend inserts or updates a row keyed by the friend's user id.
 * getFriends reads back rows tagged with the current account id, and clear empties the table.
 * Exceptions inside addFriend, the reads and table creation are swallowed, so callers see no error
 * and may get an empty list.
 */
package com.valrono.prirenix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.user.RelationshipInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.data.RelationData;
import com.valrono.prirenix.database.core.PrireNixSqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendsCache {

    private static final int VERSION = 1;

    private final static String NAME = "friend";

    private static final String ACCOUNTUSERID = "accountuserid";

    private static final String USERID = "userid";

    private static final String RELATIONSHIP = "ship";

    private static final String NICKNAME = "nickame";

    private static final String HEADPHOTO = "headphoto";

    private static final String VIP = "vip";

    private static final String MONEY = "money";

    private static final String MOOD = "mood";


    /**
     * Fixed once, when the class is first loaded, from the user id at that moment. For example,
     * user id 42 gives "friend42" for the rest of the process.
     */
    private static final String TABLE_NAME = NAME + AccountManager.getInsatnce().getAccountInfo().getUserId();

    private SQLiteDatabase db;


    public FriendsCache(Context context) {
        FriendHelper helper = new FriendHelper(context);
        db = helper.getWritableDatabase();
        // SQLiteOpenHelper calls onCreate only when the database file is first created, so the
        // call is repeated here to create this account's table inside an existing file.
        helper.onCreate(db);
    }

    /**
     * Each entry goes through addFriend, which catches its own exceptions, so one bad entry
     * doesn't stop the rest.
     */
    public void addFriends(List<RelationData> friends) {
        for (int i = 0; i < friends.size(); i++) {
            addFriend(friends.get(i));
        }
    }

    public void addFriend(RelationData data) {
        try {
            // Inserts or updates by the friend's user id: an existing row is overwritten with
            // fresh values, otherwise a new row is inserted. Any exception, such as a missing ext
            // info, is dropped.
            boolean isExist = isExist(data.getUserExtInfo().getUserId());
            if (isExist) {
                update(data);
            } else {
                db.insert(TABLE_NAME, null, getValues(data));
            }
        } catch (Exception e) {
        }
    }

    public void clear() {
        db.delete(TABLE_NAME, null, null);
    }

    private void update(RelationData data) {
        String whereClause = USERID + "=?";
        // userid is the primary key, so this matches at most one row.
        String[] whereArgs = new String[]{String.valueOf(data.getUserExtInfo().getUserId())};
        db.update(TABLE_NAME, getValues(data), whereClause, whereArgs);
    }

    public List<RelationData> getFriends() {
        long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
        // Returns only rows whose accountuserid equals the current user id, which getValues writes
        // on every insert and update.
        String sql = "select * from " + TABLE_NAME + " where " + ACCOUNTUSERID + "=" + userId;
        return getFriends(sql);
    }

    private List<RelationData> getFriends(String sql) {
        List<RelationData> list = new ArrayList<RelationData>();
        Cursor cursor = null;
        try {
            cursor = getCursor(sql);
            if (cursor == null)
                return list;
            // Each row becomes a RelationData holding a UserExtInfo with id, nickname, photo,
            // mood, vip and money. If an exception occurs, the rows read so far are returned.
            while (cursor.moveToNext()) {
                RelationData data = new RelationData();
                RelationshipInfo relationInfo = new RelationshipInfo();
                long accountUserId = cursor.getLong(cursor.getColumnIndex(ACCOUNTUSERID));
                relationInfo.setUserId(accountUserId);
                long userId = cursor.getLong(cursor.getColumnIndex(USERID));
                UserExtInfo extInfo = new UserExtInfo();
                extInfo.setUserId(userId);
                extInfo.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                extInfo.setHeadPhoto(cursor.getString(cursor.getColumnIndex(HEADPHOTO)));
                extInfo.setMood(cursor.getString(cursor.getColumnIndex(MOOD)));
                extInfo.setVip(cursor.getInt(cursor.getColumnIndex(VIP)));
                extInfo.setMoney(cursor.getInt(cursor.getColumnIndex(MONEY)));
                data.setUserExtInfo(extInfo);
                list.add(data);
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor on normal return, early return and exception
            // alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Returns true when at least one row has this user id. It returns false on a null cursor or a
     * failed query, which makes addFriend insert instead of update.
     */
    private boolean isExist(long userId) {
        Cursor cursor = null;
        boolean result = false;
        String sql = "select " + USERID + " from " + TABLE_NAME + " where " + USERID + "=" + userId;
        try {
            cursor = getCursor(sql);
            if (cursor == null)
                return result;
            int count = cursor.getCount();
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The ship column is never written, so inserts leave it at its default 0 and updates leave it
     * unchanged.
     */
    private ContentValues getValues(RelationData data) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put(USERID, data.getUserExtInfo().getUserId());
        values.put(ACCOUNTUSERID, AccountManager.getInsatnce().getAccountInfo().getUserId());
        values.put(NICKNAME, data.getUserExtInfo().getNickName());
        values.put(HEADPHOTO, data.getUserExtInfo().getHeadPhoto());
        values.put(VIP, data.getUserExtInfo().getVip());
        values.put(MONEY, data.getUserExtInfo().getMoney());
        values.put(MOOD,data.getUserExtInfo().getMood());
        return values;
    }

    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * Opens the database file "friend" at version 1. onUpgrade does nothing, so a higher VERSION
     * alone would not change any table.
     */
    class FriendHelper extends PrireNixSqliteHelper {

        public FriendHelper(Context context) {
            super(context, NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // "if not exists" lets the constructor run this on every open without failing. Each
            // account's table gets the same columns.
            String sql = "create table if not exists " + TABLE_NAME +
                    "(" + USERID + " INTEGER PRIMARY KEY, "
                    + RELATIONSHIP + " INTEGER default 0, "
                    + NICKNAME + " VARCHAR default null, "
                    + ACCOUNTUSERID + " INTEGER default 0, "
                    + HEADPHOTO + " VARCHAR default null, "
                    + VIP + " INTEGER default 0, "
                    + MONEY + " INTEGER default 0, "
                    + MOOD + " VARCHAR default null) ";
            try {
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

}
