/*
 * Caches games in a local SQLite table keyed by game id, holding name, introduction, icon url and
 * bucket, a follow flag and a follow count. One shared instance, built on the application context,
 * opens a single writable database through the inner helper and uses it for every query. Reads
 * turn rows into Game objects and collect them in maps keyed by id. Writes build rows through
 * getValues, and follow changes rewrite the follow column as 1 or 0. addGames applies a batch of
 * games, inserting, updating or deleting each one according to its state.
 */
package com.valrono.prirenix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.database.core.PrireNixSqliteHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCache {

    /**
     * Shared instance, created on the first getInstance call and then kept in this static field.
     */
    private static GameCache cahce;
    /**
     * Writable database opened once in the constructor; every read and write in this class goes
     * through it.
     */
    private SQLiteDatabase db;
    private static final String TAG = GameCache.class.getSimpleName();

    /**
     * Names of the database, its table and its columns. They are used both to create the table and
     * to read cursors by column name, so renaming one here changes both. COUNT is only the alias
     * for the count(*) result and is not a stored column.
     */
    interface DB {
        String DB_NAME = "games";
        int DB_VERSION = 1;

        String TABLE_NAME = "games";
        String GAMEID = "gameid"; // integer
        String GAMENAME = "gamename"; // varchar
        String INTRODUCTION = "introduction"; // varchar
        String ICON = "icoUrl"; // varchar
        String BUCKET = "icoBucket";
        String FELLOW = "follow";
        String FOLLOW_COUNT = "follow_count";
        String COUNT = "count";
    }

    /**
     * addGames compares a game's state only with STATE_UPDATE; any other state, -1 included,
     * deletes the row.
     */
    private final int STATE_DELETE = -1;
    private final int STATE_UPDATE = 0;

    /**
     * Passing the application context means the cached instance does not hold on to an Activity.
     */
    public static GameCache getInstance(Context context) {
        if (cahce == null) {
            cahce = new GameCache(context.getApplicationContext());
        }
        return cahce;
    }

    private GameCache(Context context) {
        db = new GamesSqliteHelper(context).getWritableDatabase();
    }

    public Map<Long, Game> getGames() {
        String sql = "select * from " + DB.TABLE_NAME;
        return getGames(sql);
    }

    public int getGameCount() {
        // The count is aliased as DB.COUNT so that getGameCount can read it by column name.
        String sql = "select count(*) as " + DB.COUNT + " from " + DB.TABLE_NAME;
        return getGameCount(sql);
    }

    /**
     * Returns 0 when the cursor is null, has no row, or an exception is thrown, because count then
     * keeps its initial value.
     */
    private int getGameCount(String sql) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = getCursor(sql);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex(DB.COUNT));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Maps each row of the query to a Game and keys the map by id. The follow column counts as
     * followed only when it is 1. On an error the stack trace is printed and the map holds the
     * rows read before the failure.
     */
    private Map<Long, Game> getGames(String sql) {
        Map<Long, Game> map = new HashMap<Long, Game>();
        Cursor cursor = null;
        try {
            cursor = getCursor(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    long gameid = cursor.getLong(cursor.getColumnIndex(DB.GAMEID));
                    game.setGameId(gameid);
                    game.setName(cursor.getString(cursor.getColumnIndex(DB.GAMENAME)));
                    game.setIcoUrl(cursor.getString(cursor.getColumnIndex(DB.ICON)));
                    game.setIcoBucket(cursor.getString(cursor.getColumnIndex(DB.BUCKET)));
                    game.setIntroduction(cursor.getString(cursor.getColumnIndex(DB.INTRODUCTION)));
                    game.setIsFollow(cursor.getInt(cursor.getColumnIndex(DB.FELLOW)) == 1);
                    game.setFollowCount(cursor.getInt(cursor.getColumnIndex(DB.FOLLOW_COUNT)));
                    // A repeated id would replace the earlier entry, but gameid is the primary
                    // key, so each id appears once.
                    map.put(gameid, game);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Uses the same row mapping as getGames but keeps only rows whose follow column equals 1,
     * passed as a bound argument. An empty map means no stored game is followed.
     */
    public Map<Long, Game> getFollowGames() {
        Map<Long, Game> map = new HashMap<Long, Game>();
        Cursor cursor = null;
        try {
            cursor = db.query(DB.TABLE_NAME, new String[]{DB.GAMEID, DB.GAMENAME, DB.INTRODUCTION, DB.ICON,
                    DB.BUCKET, DB.FELLOW, DB.FOLLOW_COUNT}, DB.FELLOW + "=?",
                    new String[]{"1"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    long gameid = cursor.getLong(cursor.getColumnIndex(DB.GAMEID));
                    game.setGameId(gameid);
                    game.setName(cursor.getString(cursor.getColumnIndex(DB.GAMENAME)));
                    game.setIcoUrl(cursor.getString(cursor.getColumnIndex(DB.ICON)));
                    game.setIcoBucket(cursor.getString(cursor.getColumnIndex(DB.BUCKET)));
                    game.setIntroduction(cursor.getString(cursor.getColumnIndex(DB.INTRODUCTION)));
                    game.setIsFollow(cursor.getInt(cursor.getColumnIndex(DB.FELLOW)) == 1);
                    game.setFollowCount(cursor.getInt(cursor.getColumnIndex(DB.FOLLOW_COUNT)));
                    map.put(gameid, game);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * A game with no row is inserted first and then updated with follow set to 1. updateFollow
     * only updates, so it would match no row for a new game.
     */
    public void addFollow(Game game) {
        if (isExist(game.getGameId())) {
            updateFollow(game, true);
        } else {
            addGame(game);
            updateFollow(game, true);
        }
    }

    /**
     * Rewrites every column from the game, then forces the follow column to the given flag,
     * overriding the value getValues took from game.isFollow. Exceptions are printed and not
     * rethrown.
     */
    private void updateFollow(Game game, boolean follow) {
        String whereCaluse = DB.GAMEID + "=?";
        String[] whereArgs = new String[]{String.valueOf(game.getGameId())};
        ContentValues values = getValues(game);
        if (follow) {
            values.put(DB.FELLOW, 1);
        } else {
            values.put(DB.FELLOW, 0);
        }
        try {
            db.update(DB.TABLE_NAME, values, whereCaluse, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the follow flag to 0 on every row without deleting any game.
     */
    public void deleteAllFollows() {
        ContentValues values = new ContentValues();
        values.put(DB.FELLOW, 0);
        try {
            db.update(DB.TABLE_NAME, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFollow(List<Game> followGameList) {

    }

    /**
     * Games with no row are skipped, so nothing is inserted just to mark a game as not followed.
     */
    public void deleteFollows(Game game) {
        if (isExist(game.getGameId())) {
            updateFollow(game, false);
        }
    }

    /**
     * A null list does nothing.
     */
    public void deleteFollows(List<Game> gameList) {
        if (null != gameList) {
            for (Game game : gameList) {
                deleteFollows(game);
            }
        }
    }

    /**
     * A game in state STATE_UPDATE is updated when its id exists and inserted otherwise; a game in
     * any other state is deleted by id. Example: ids 5 (state 0, stored), 7 (state 0, new) and 9
     * (state -1) give an update of 5, an insert of 7 and a delete of 9.
     */
    public void addGames(List<Game> gameList) {
        for (int i = 0; i < gameList.size(); i++) {
            Game game = gameList.get(i);
            if (game.getState() == STATE_UPDATE) {
                if (isExist(game.getGameId())) {
                    update(game);
                } else {
                    addGame(game);
                }
            } else {
                delete(game);
            }
        }
    }

    public void addGame(Game game) {
        instert(game);
    }

    /**
     * Inserts every column from getValues, including the follow flag taken from game.isFollow.
     */
    private void instert(Game g) {
        try {
            ContentValues values = getValues(g);
            db.insert(DB.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the follow flag already stored. It reads the current row through getGameById and
     * writes that row's follow value over the one from the incoming game, so an update from
     * addGames leaves the stored follow state as it was.
     */
    private void update(Game g) {
        String where = DB.GAMEID + "=?";
        String[] args = new String[]{String.valueOf(g.getGameId())};
        Game game = getGameById(g.getGameId());
        try {
            ContentValues values = getValues(g);
            values.put(DB.FELLOW, game.isFollow() ? 1 : 0);
            db.update(DB.TABLE_NAME, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(List<Game> games) {
        for (int i = 0; i < games.size(); i++) {
            delete(games.get(i));
        }
    }

    /**
     * Deletes by id; a game with no row deletes nothing. Unlike the other writes, exceptions here
     * are not caught.
     */
    public void delete(Game g) {
        String whereCause = DB.GAMEID + "=?";
        String[] whereArgs = new String[]{String.valueOf(g.getGameId())};
        db.delete(DB.TABLE_NAME, whereCause, whereArgs);
    }

    /**
     * Maps a Game onto the row's columns and stores follow as 1 or 0.
     */
    private ContentValues getValues(Game g) {
        ContentValues values = new ContentValues();
        values.put(DB.GAMEID, g.getGameId());
        values.put(DB.GAMENAME, g.getName());
        values.put(DB.INTRODUCTION, g.getIntroduction());
        values.put(DB.ICON, g.getIcoUrl());
        values.put(DB.BUCKET, g.getIcoBucket());
        values.put(DB.FOLLOW_COUNT, g.getFollowCount());
        Log.i(TAG, "======getValues=======" + g);
        values.put(DB.FELLOW, g.isFollow() ? 1 : 0);
        return values;
    }

    /**
     * Counts as existing when the query returns at least one row; only the id column is selected.
     */
    private boolean isExist(long gameId) {
        String sql = "select " + DB.GAMEID + " from " + DB.TABLE_NAME + " where " + DB.GAMEID
                + "=" + gameId;
        Cursor cursor = getCursor(sql);
        boolean exist = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }

    /**
     * Returns a new, empty Game when no row matches. When one row matches, the loop fills the Game
     * from that row.
     */
    private Game getGameById(long gameId) {
        String sql = "select * from " + DB.TABLE_NAME + " where " + DB.GAMEID + "=" + gameId;
        Cursor cursor = getCursor(sql);
        Game game = new Game();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                game.setGameId(cursor.getLong(cursor.getColumnIndex(DB.GAMEID)));
                game.setName(cursor.getString(cursor.getColumnIndex(DB.GAMENAME)));
                game.setIcoUrl(cursor.getString(cursor.getColumnIndex(DB.ICON)));
                game.setIcoBucket(cursor.getString(cursor.getColumnIndex(DB.BUCKET)));
                game.setIntroduction(cursor.getString(cursor.getColumnIndex(DB.INTRODUCTION)));
                game.setIsFollow(cursor.getInt(cursor.getColumnIndex(DB.FELLOW)) == 1);
                game.setFollowCount(cursor.getInt(cursor.getColumnIndex(DB.FOLLOW_COUNT)));
            }
            cursor.close();
        }
        return game;
    }

    /**
     * Runs the SQL text as given, with no bound arguments.
     */
    private Cursor getCursor(String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * Creates the games table the first time the database is opened. The version is 1 and
     * onUpgrade does nothing.
     */
    class GamesSqliteHelper extends PrireNixSqliteHelper {

        public GamesSqliteHelper(Context context) {
            super(context, DB.DB_NAME, null, DB.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // gameid is the INTEGER PRIMARY KEY, so each id has at most one row; follow and
            // follow_count default to 0 and the text columns default to null.
            String sql = "CREATE TABLE " + DB.DB_NAME + "(" + DB.GAMEID + " INTEGER PRIMARY KEY, "
                    + DB.GAMENAME + " VARCHAR default null, " + DB.INTRODUCTION
                    + " VARCHAR default null, " + DB.ICON + " VARCHAR default null, " + DB.BUCKET
                    + " VARCHAR default null, " + DB.FELLOW + " INTEGER default 0, "
                    + DB.FOLLOW_COUNT + " INTEGER default 0)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {

        }

    }
}
