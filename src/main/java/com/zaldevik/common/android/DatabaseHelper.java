/*
 * Opens a shared SQLite file with three tables whose CREATE statements are built from
 * DatabaseContract names, and keeps one helper per application context. Each TABLES entry starts
 * with the table name and a space, and resetDB relies on that to get the name back.
 * getResearchFromKeyAndJSON is a static parser that does not touch the database.
 */
package com.zaldevik.common.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

/**
 * The older version's local database, with the tables of DatabaseContract, and the reading of a
 * research project from the server's membership list.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Each entry is the part of a CREATE TABLE statement after the keywords: the table name, a
     * space, then the column list in parentheses.
     */
    private static final String[] TABLES = {
            DatabaseContract.BrowserUrlEvent.TABLE_NAME + " (" + DatabaseContract.BrowserUrlEvent._ID + " INTEGER PRIMARY KEY, "
                    + DatabaseContract.BrowserUrlEvent.COLUMN_NAME_PACKAGE_NAME + " TEXT, " + DatabaseContract.BrowserUrlEvent.COLUMN_NAME_URL + " TEXT, "
                    + DatabaseContract.BrowserUrlEvent.COLUMN_NAME_EVENT_TIME + " INTEGER, " + DatabaseContract.BrowserUrlEvent.COLUMN_NAME_LOGGED + " INTEGER)",
            DatabaseContract.AppDetailEvent.TABLE_NAME + " (" + DatabaseContract.AppDetailEvent._ID + " INTEGER PRIMARY KEY, "
                    + DatabaseContract.AppDetailEvent.COLUMN_NAME_PACKAGE_NAME + " TEXT, " + DatabaseContract.AppDetailEvent.COLUMN_NAME_APP_DETAIL + " TEXT, "
                    + DatabaseContract.AppDetailEvent.COLUMN_NAME_EVENT_TIME + " INTEGER, " + DatabaseContract.AppDetailEvent.COLUMN_NAME_LOGGED + " INTEGER)",
            DatabaseContract.SentryLogTable.TABLE_NAME + " (" + DatabaseContract.SentryLogTable._ID + " INTEGER PRIMARY KEY, "
                    + DatabaseContract.SentryLogTable.COLUMN_NAME_EVENT_TIME + " INTEGER, " + DatabaseContract.SentryLogTable.COLUMN_NAME_MESSAGE + " TEXT)" };

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "zaldevik_common.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Only the application context is kept, so an Activity passed in is not held. A new helper
        // is made only when the application context differs from the stored one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Runs when the database file is first created.
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Empties every table. */
    public void resetDB() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            // The text before the first space is the table name, so this works only while
            // TABLE_NAME values contain no spaces. Rows are deleted and the tables remain.
            db.delete(table.substring(0, table.indexOf(' ')), null, null);
        }
    }

    /** The project under key k of the membership list; rinfo holds display_name and opt_out. */
    public static Research getResearchFromKeyAndJSON(String k, JSONObject rinfo) {
        Research research = new Research();
        // parseInt throws NumberFormatException for a key that is not a number.
        research.id = Integer.parseInt(k);
        // With null as the fallback, display_name stays null when the key is absent; optBoolean
        // gives false when opt_out is missing.
        research.display_name = rinfo.optString("display_name", null);
        research.opt_out = rinfo.optBoolean("opt_out");
        return research;
    }
}
