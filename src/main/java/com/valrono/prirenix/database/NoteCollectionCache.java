/*
 * Keeps a set of note ids in its own SQLite database, one row per id, with the id as primary key.
 * Notes are added one at a time or from a NoteInfo list, removed by id, and read back as a list of
 * ids. Each call gets its database from getWritableDatabase in the helper base class.
 */
package com.valrono.prirenix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.database.core.PrireNixSqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class NoteCollectionCache extends PrireNixSqliteHelper {

    private static final String TABLE = "collection";
    private static final String NAME = "collection";
    private static final int VERSION = 1;
    private static final String NOTEID = "noteId";

    public NoteCollectionCache(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Only the note id of each NoteInfo is stored.
     */
    public void addNotes(List<NoteInfo> notes) {
        for (int i = 0; i < notes.size(); i++) {
            addNote(notes.get(i).getNoteId());
        }
    }

    /**
     * noteId is the primary key, so adding an id that is already stored does not create a second
     * row. Any exception is caught and has no further effect.
     */
    public void addNote(long id) {
        try {
            ContentValues values = new ContentValues();
            values.put(NOTEID, id);
            getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {

        }
    }

    public void clear() {

    }

    /**
     * Removes the row with this id; an id that is not stored changes nothing.
     */
    public void deleteNote(long noteId) {
        try {
            String where = NOTEID + "=?";
            String[] whereArgs = new String[] {
                String.valueOf(noteId)
            };
            getWritableDatabase().delete(TABLE, where, whereArgs);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the ids in cursor order. The list is empty when the table is empty or the query
     * fails.
     */
    public List<Long> getAllNotes() {
        String sql = "select * from " + TABLE;
        Cursor cursor = null;
        List<Long> noteIds = new ArrayList<Long>();
        try {
            cursor = getWritableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long noteId = cursor.getLong(cursor.getColumnIndex(NOTEID));
                    noteIds.add(noteId);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return noteIds;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + TABLE + "(" + NOTEID + " INTEGER PRIMARY KEY" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
