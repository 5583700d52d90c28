package com.valrono.prirenix.database.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Common base of the app's SQLite helpers; each subclass creates and upgrades its own tables.
 */
public abstract class PrireNixSqliteHelper extends SQLiteOpenHelper {

    public PrireNixSqliteHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
