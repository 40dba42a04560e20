/*
 * Opens the app's SQLite database and defines its four tables: music, playHistory, playlist and
 * playlistDetails. One helper and one writable connection are created lazily and shared by every
 * caller through getDatabase.
 */
package com.cytevia.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDatabaseHelper extends SQLiteOpenHelper {

    public static MusicDatabaseHelper mHelper;
    public static SQLiteDatabase mDb;

    public MusicDatabaseHelper(Context context) {
        // Passes the application context so the static helper does not hold an activity; version
        // 14 is what onUpgrade compares against.
        super(context.getApplicationContext(), "music_stroe", null, 14);
    }

    /**
     * Synchronized so concurrent first calls open only one connection; the cached connection is
     * returned after that and is not closed here.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (mDb == null) {
            mDb = getHelper(context).getWritableDatabase();
        }
        return mDb;
    }

    public static synchronized SQLiteOpenHelper getHelper(Context context) {
        if (mHelper == null) {
            mHelper = new MusicDatabaseHelper(context);
        }
        return mHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE music (_id TEXT PRIMARY KEY, title TEXT, artist TEXT, album INTEGER, folder TEXT, data TEXT, duration TEXT, " +
                "favourite INTEGER, online_history INTEGER, is_delete INTEGER, show_lyric INTEGER, show_artist INTEGER, lyric_offset INTEGER, " +
                "size INTEGER, date_added INTEGER, date_modified INTEGER);";
        db.execSQL(sql);

        sql = "CREATE TABLE playHistory (play_history_id TEXT);";
        db.execSQL(sql);

        sql = "CREATE TABLE playlist (_id TEXT PRIMARY KEY, name TEXT, icon TEXT, date_added INTEGER, date_modified INTEGER, item_order INTEGER);";
        db.execSQL(sql);

        sql = "CREATE TABLE playlistDetails (_id TEXT PRIMARY KEY , playlistId TEXT, musicId TEXT, date_added INTEGER, date_modified INTEGER, item_order INTEGER);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 13 or lower is rebuilt from scratch: all four tables are dropped
        // and recreated, so stored favourites, history and playlists are lost.
        if(oldVersion <= 13){
            String sql = "DROP TABLE IF EXISTS music";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS playlist";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS playHistory";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS playlistDetails";
            db.execSQL(sql);
            onCreate(db);
        }
    }
}
