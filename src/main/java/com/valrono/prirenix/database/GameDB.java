/*
 * Local SQLite store for games and for the set of followed game ids, reached through one lazily
 * created shared instance. GamesSqliteHelper creates a games table and a game_follow table on a
 * fresh install, and adds only the follow table when upgrading from version 1. Writes build SQL
 * text by hand from Game fields and run it with execSQL. Reads run rawQuery and map each cursor
 * row to a new Game. getFollowGames joins follow rows to games rows, so followed ids come back
 * with whatever details the games table holds. The add and single-delete methods catch and log
 * their exceptions instead of passing them on.
 */
package com.valrono.prirenix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.database.core.PrireNixSqliteHelper;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GameDB {
	private static final String TAG=GameDB.class.getSimpleName();
	private SQLiteDatabase db;
	/**
	 * Shared instance, created on the first getInstance call; nothing in this class ever resets
	 * it.
	 */
	private static GameDB cahce;
	private GameDB(Context context){
		// Opens the writable database once, and every method below uses this one handle.
		db=new GamesSqliteHelper(context).getWritableDatabase();
	}
	public static GameDB getInstance(Context context){
		if(cahce==null){
			// Only the application context reaches the static instance, so a caller's short-lived
			// context is not held for the life of the process.
			cahce=new GameDB(context.getApplicationContext());
		}
		return cahce;
	}
	
	class GamesSqliteHelper extends PrireNixSqliteHelper{

		public GamesSqliteHelper(Context context) {
			super(context, DB.DB_NAME, null, DB.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createGameTable(db);
			createFollowTable(db);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// the follow table was added in version 2
			if(oldVersion<2){
				// An install at version 1 already has the games table, so only the follow table is
				// created and the existing games rows are kept.
				createFollowTable(db);
			}
		}
		private void createGameTable(SQLiteDatabase db){
			StringBuffer gameSql=new StringBuffer();
			// gameid is INTEGER PRIMARY KEY, so inserting an id that already exists fails;
			// addGame(List) deletes the ids first for this reason. The follow and follow_count
			// columns keep their default 0 because none of the inserts here write them.
			gameSql.append("CREATE TABLE ").append(DB.TABLE_NAME_GAME).append("(")
			.append(DB.GAMEID).append(" INTEGER PRIMARY KEY, ")
			.append(DB.GAMENAME).append(" VARCHAR default null, ")
			.append(DB.INTRODUCTION).append(" VARCHAR default null, ")
			.append(DB.ICON).append(" VARCHAR default null, ")
			.append(DB.BUCKET).append(" VARCHAR default null, ")
			.append(DB.FELLOW).append(" INTEGER default 0, ")
			.append(DB.FOLLOW_COUNT).append(" INTEGER default 0")
			.append(")");
			db.execSQL(gameSql.toString());
		}
		private void createFollowTable(SQLiteDatabase db){
			StringBuffer followSql=new StringBuffer();
			// gameid is UNIQUE, so following an id that is already present fails. A multi-row
			// insert is one statement, so one duplicate makes the whole batch fail, and the add
			// methods catch and log that failure.
			followSql.append("CREATE TABLE ").append(DB.TABLE_NAME_FOLLOW).append("(")
			.append(DB.ID).append(" INTEGER PRIMARY KEY, ")
			.append(DB.GAMEID).append(" INTEGER UNIQUE")
			.append(")");
			db.execSQL(followSql.toString());
		}
		
	}
	
	private final int STATE_DELETE=-1;  
	private final int STATE_UPDATE=0; 
	/**
	 * Starts from the follow table with a LEFT JOIN, so every follow row yields a Game. If no
	 * games row matches, all selected columns except gameid come back NULL.
	 */
	public List<Game> getFollowGames(){
		List<Game> list=new ArrayList<Game>();
		Cursor cursor=null;
		try{
			StringBuffer sql=new StringBuffer();
			sql.append("SELECT ");
			// Each column gets an alias matching its bare name, so getColumnIndex(DB.GAMEID) and
			// the others find it in the cursor.
			sql.append("t2.").append(DB.GAMEID).append(" as ").append(DB.GAMEID).append(",");
			sql.append("t1.").append(DB.GAMENAME).append(" as ").append(DB.GAMENAME).append(",");
			sql.append("t1.").append(DB.INTRODUCTION).append(" as ").append(DB.INTRODUCTION).append(",");
			sql.append("t1.").append(DB.ICON).append(" as ").append(DB.ICON).append(",");
			sql.append("t1.").append(DB.BUCKET).append(" as ").append(DB.BUCKET);
			sql.append(" FROM ");
			sql.append(DB.TABLE_NAME_FOLLOW).append(" as t2 ");
			sql.append(" LEFT JOIN ").append(DB.TABLE_NAME_GAME).append(" as t1 ");
			sql.append(" ON ");
			sql.append("t1.").append(DB.GAMEID).append("=").append("t2.").append(DB.GAMEID);
			cursor=getCursor(sql.toString());
			if(cursor!=null){
				while(cursor.moveToNext()){
					Game game=new Game();
					long gameId=cursor.getLong(cursor.getColumnIndex(DB.GAMEID) );
					game.setGameId(gameId);
					game.setName(cursor.getString(cursor.getColumnIndex(DB.GAMENAME)));
					game.setIcoUrl(cursor.getString(cursor.getColumnIndex(DB.ICON)));
					game.setIcoBucket(cursor.getString(cursor.getColumnIndex(DB.BUCKET)));
					game.setIntroduction(cursor.getString(cursor.getColumnIndex(DB.INTRODUCTION)));
					// Every row comes from the follow table, so each returned game is marked
					// followed. If a row fails part way, the games read before it are still
					// returned.
					game.setFollow(Game.FOLLOWED);
					list.add(game);
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "getFollowGames failed",e);
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	public void deleteAllFollows(){
		// Marks the followed-game sync as not successful before the follow rows are removed.
		PreferenceUtils.setFollowedGameSyncSuccess(PrireNixApp.INSATNCE, false);
		// A null where clause deletes every row.
		db.delete(DB.TABLE_NAME_FOLLOW, null, null);
	}
	public void deleteAllGames(){
		db.delete(DB.TABLE_NAME_GAME, null, null);
	}
	public void addFollowGame(Game game){
		try{
			String sql=getInsertFollowSql(game);
			db.execSQL(sql);
		}catch (Exception e) {
			Log.i(TAG, "addFollowGame failed",e);
		}finally{
			System.gc();
		}
	}
	public void addFollowGame(List<Game> games){
		// Without this check an empty list would yield "VALUES " with no rows, which is not valid
		// SQL.
		if(games==null||games.size()==0){
			return;
		}
		try{
			String sql=getInsertFollowSql(games);
			db.execSQL(sql);
		}catch (Exception e) {
			Log.e(TAG, "addFollowGame failed",e);
		}finally{
			System.gc();
		}
	}
	public void deleteFollowGame(Game game){
		try{
			String sql=getDeleteSql(DB.TABLE_NAME_FOLLOW, game);
			db.execSQL(sql.toString());
		}catch (Exception e) {
			Log.e(TAG, "deleteFollowGame failed",e);
		}finally{
			System.gc();
		}
	}
	public void addGame(Game game){
		try{
			String sql=getInsertGameSql(game);
			db.execSQL(sql);
		}catch (Exception e) {
			Log.e(TAG, "addGame failed",e);
		}finally{
			System.gc();
		}
	}
	/**
	 * Deletes the given ids and then inserts them in one transaction, so existing rows are
	 * replaced without breaking the primary key. If either statement fails, nothing is committed.
	 * With an empty list, the built INSERT ends at SELECT and fails, so the table is left
	 * unchanged.
	 */
	public void addGame(List<Game> games){
		db.beginTransaction();
		try{
			String sql=getDeleteSql(DB.TABLE_NAME_GAME, games);
			db.execSQL(sql);
			sql=getInsertGameSql(games);
			db.execSQL(sql);
			// Marked successful only after both statements run; the endTransaction in finally then
			// commits, or rolls back if this line was not reached.
			db.setTransactionSuccessful();
		}catch (Exception e) {
			Log.e(TAG, "addGame failed",e);
		}finally{
			db.endTransaction();
			System.gc();
		}
	}
	public void deleteGame(Game game){
		try{
			// Matches on gameid alone; no other field of the Game is used.
			String sql=getDeleteSql(DB.TABLE_NAME_GAME, game);
			db.execSQL(sql.toString());
		}catch (Exception e) {
			Log.e(TAG, "deleteGame failed",e);
		}finally{
			System.gc();
		}
	}
	/**
	 * Reads every games row with no ORDER BY. The follow flag is left at whatever default Game
	 * has.
	 */
	public List<Game> getGames(){
		List<Game> list=new ArrayList<Game>();
		Cursor cursor=null;
		try{
			StringBuffer sql=new StringBuffer();
			sql.append("SELECT ");
			sql.append(DB.GAMEID).append(",");
			sql.append(DB.GAMENAME).append(",");
			sql.append(DB.INTRODUCTION).append(",");
			sql.append(DB.ICON).append(",");
			sql.append(DB.BUCKET);
			sql.append(" FROM ").append(DB.TABLE_NAME_GAME);
			cursor=getCursor(sql.toString());
			if(cursor!=null){
				while(cursor.moveToNext()){
					Game game=new Game();
					long gameId=cursor.getLong(cursor.getColumnIndex(DB.GAMEID) );
					game.setGameId(gameId);
					game.setName(cursor.getString(cursor.getColumnIndex(DB.GAMENAME)));
					game.setIcoUrl(cursor.getString(cursor.getColumnIndex(DB.ICON)));
					game.setIcoBucket(cursor.getString(cursor.getColumnIndex(DB.BUCKET)));
					game.setIntroduction(cursor.getString(cursor.getColumnIndex(DB.INTRODUCTION)));
					list.add(game);
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "getGames failed",e);
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}
	/**
	 * No selection arguments are passed, so the SQL must already contain every value.
	 */
	private Cursor getCursor(String sql){
		Cursor cursor;
		cursor=db.rawQuery(sql,null);
		return cursor;
	}
	
	/**
	 * Table and column names shared by the helper and the SQL builders. DB_NAME and
	 * TABLE_NAME_GAME are the same text, but one names the database file and the other the table.
	 * DB_VERSION 2 is what makes onUpgrade add the follow table for version 1 installs.
	 */
	interface DB{
		public static final String DB_NAME="games";
		public static final int DB_VERSION=2;
		public static final String TABLE_NAME_GAME="games";
		public static final String TABLE_NAME_FOLLOW="game_follow";
		public static final String GAMEID="gameid";
		public static final String GAMENAME="gamename";
		public static final String INTRODUCTION="introduction";
		public static final String ICON="icoUrl";
		public static final String BUCKET="icoBucket";
		public static final String FELLOW="follow";
		public static final String FOLLOW_COUNT="follow_count";
		public static final String ID="id";
		public static final String COUNT="count";
	}
	/**
	 * Wraps the single game in a one-element list so that the multi-row builder produces its SQL.
	 */
	private String getInsertGameSql(Game game){
		List<Game> games=new ArrayList<Game>(1);
		games.add(game);
		return getInsertGameSql(games);
	}
	// doubles single quotes so text can sit inside a quoted SQL literal
	private String escape(String value){
		return value==null?null:value.replace("'", "''");
	}
	// quoted SQL literal, or NULL when there is no value
	private String quote(String value){
		// Example: null becomes the bare word NULL, and It's becomes 'It''s'.
		return value==null?"NULL":"'"+escape(value)+"'";
	}
	/**
	 * Builds one INSERT ... SELECT statement, joining the rows with UNION ALL so that all games go
	 * in together. Example with ids 5 and 7: INSERT INTO
	 * games(gameid,gamename,introduction,icoUrl,icoBucket) SELECT 5,'A',NULL,'u','b' UNION ALL
	 * SELECT 7,...
	 */
	private String getInsertGameSql(List<Game> games){
		StringBuffer sql=new StringBuffer("INSERT INTO ");
		sql.append(DB.TABLE_NAME_GAME).append("(")
		.append(DB.GAMEID).append(",")
		.append(DB.GAMENAME).append(",")
		.append(DB.INTRODUCTION).append(",")
		.append(DB.ICON).append(",")
		.append(DB.BUCKET).append(")")
		.append(" SELECT ");
		int len=games.size();
		for(int i=0;i<len;i++){
			Game game=games.get(i);
			if(i>0)
				sql.append(" UNION ALL SELECT ");
			// gameid goes in as a bare number. The text fields are quoted after their single
			// quotes are doubled, or go in as NULL when missing.
			sql.append(game.getGameId()).append(",")
			.append(quote(game.getName())).append(",")
			.append(quote(game.getIntroduction())).append(",")
			.append(quote(game.getIcoUrl())).append(",")
			.append(quote(game.getIcoBucket()));
		}
		return sql.toString();
	}
	private String getInsertFollowSql(Game game){
		List<Game> games=new ArrayList<Game>(1);
		games.add(game);
		return getInsertFollowSql(games);
	}
	/**
	 * Produces a multi-row VALUES list. Example with ids 5 and 7: INSERT INTO game_follow(gameid)
	 * VALUES (5),(7). The i<len-1 test keeps a comma off the last row.
	 */
	private String getInsertFollowSql(List<Game> games){
		StringBuffer sql=new StringBuffer("INSERT INTO ");
		sql.append(DB.TABLE_NAME_FOLLOW).append("(")
		.append(DB.GAMEID)
		.append(") ")
		.append("VALUES ");
		int len=games.size();
		for(int i=0;i<len;i++){
			Game game=games.get(i);
			sql.append("(")
			.append(game.getGameId()).append(")");
			if(i<len-1)
				sql.append(",");
		}
		return sql.toString();
	}
	/**
	 * The id goes in as a bare number, and every row with that gameid is removed from the named
	 * table.
	 */
	private String getDeleteSql(String tablename,Game game){
		StringBuffer sql=new StringBuffer("DELETE FROM ");
		sql.append(tablename).append(" WHERE ")
		.append(DB.GAMEID)
		.append("=")
		.append(game.getGameId());
		return sql.toString();
	}
	private String getDeleteSql(String tablename,List<Game> games){
		StringBuffer sql=new StringBuffer("DELETE FROM ");
		sql.append(tablename).append(" WHERE ")
		.append(DB.GAMEID)
		.append(" in ").append("(");
		int len=games.size();
		for(int i=0;i<len;i++){
			Game game=games.get(i);
			// Example with ids 5 and 7: DELETE FROM games WHERE gameid in (5,7).
			sql.append(game.getGameId());
			if(i<len-1)
				sql.append(",");
		}
		sql.append(")");
		return sql.toString();
	}
}
