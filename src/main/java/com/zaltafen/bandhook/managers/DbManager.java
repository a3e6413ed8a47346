package com.zaltafen.bandhook.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltafen.androidutils.ContextManager;

/**
 * Manages the SQLite instance
 */
public class DbManager extends SQLiteOpenHelper{

    /**
     * One shared helper, created on the first getDb() call.
     */
    private static DbManager sDbManager;
    private SQLiteDatabase mWritableDatabase; ///< A writable database obtained lazily in getDb()

    private static final String DB_NAME = "CuzzDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. onCreate
     * runs only when no database file exists yet.
     */
    private static final int DB_VERSION = 4;

    /**
     * Constructor
     * @see SQLiteOpenHelper
     */
    public DbManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Get the current writable database instance
     */
    public static SQLiteDatabase getDb() {
        if(sDbManager == null) //Init dbManager
            sDbManager = new DbManager(ContextManager.get());
        if(sDbManager.mWritableDatabase == null) //Get a writable database if we don't have one
            sDbManager.mWritableDatabase = sDbManager.getWritableDatabase();
        return sDbManager.mWritableDatabase;
    }

    /**
     * onCreate override from SQLiteOpenHelper: called when no database exists in disk and the helper class needs to create a new one.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // When an insert omits them, read and type both default to 0.
        db.execSQL("CREATE TABLE NotificationsTable (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, itemId INTEGER, date INTEGER, read INTEGER DEFAULT 0, visible INTEGER, type INTEGER DEFAULT 0)");
    }

    /**
     * onUpgrade override from SQLiteOpenHelper: called when DB version is bigger than the current one.
     * e.g. current_version=1, new_version=2
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
