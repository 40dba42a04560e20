/*
 * Creates and migrates the SQLite schema for the music library and hands out one shared writable
 * database. getDatabase builds a single helper and opens the database on its first call, then
 * keeps both in static fields so every later caller reuses the same connection. A fresh install
 * creates four tables: songs, play history, playlists and playlist entries. Upgrades from version
 * 13 or earlier drop and rebuild all four tables, while version 14 keeps its rows and gains the
 * new columns.
 */
package app.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MusicDatabaseHelper extends SQLiteOpenHelper {
    public static MusicDatabaseHelper instance;
    public static SQLiteDatabase database;
    // Set once the schema has been migrated from version 14
    public static boolean  upgradedFrom14 = false;

    /**
     * Moving to a later version calls onUpgrade with oldVersion 15, and neither branch there
     * matches that value.
     */
    private final static int DATABASE_VERSION = 15;

    public MusicDatabaseHelper(Context context) {
        // Only the application context is handed to the helper, so the statically held instance
        // does not keep an Activity alive.
        super(context.getApplicationContext(), "music_stroe", null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper and one connection; the
     * context is only used on that first call.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            if (instance == null) {
                instance = new MusicDatabaseHelper(context);
            }
            database = instance.getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String musicTable = "CREATE TABLE music (" +
                "_id TEXT PRIMARY KEY, " +
                "title TEXT, " +
                "artist TEXT, " +
                "album INTEGER, " +
                "folder TEXT, " +
                "data TEXT, " +
                "duration TEXT, " +
                "favourite INTEGER, " +
                "online_history INTEGER, " +
                "is_delete INTEGER, " +
                "show_lyric INTEGER, " +
                "show_artist INTEGER, " +
                "lyric_offset INTEGER, " +
                "play_speed TEXT, " +
                "play_pitch TEXT, " +
                "background_blur INTEGER, " +
                "size INTEGER, " +
                "date_added INTEGER, " +
                "date_modified INTEGER);";

        // playHistory has no primary key; savePlayHistory replaces all of its rows at once.
        String playHistory = "CREATE TABLE playHistory (play_history_id TEXT, origin_music_id TEXT, play_order INTEGER);";

        String playlist = "CREATE TABLE playlist ("+
                "_id TEXT PRIMARY KEY, "+
                "name TEXT, "+
                "icon TEXT, "+
                "date_added INTEGER, "+
                "date_modified INTEGER, "+
                "item_order INTEGER);";

        String playlistDetails = "CREATE TABLE playlistDetails ("+
                "_id TEXT PRIMARY KEY , "+
                "playlistId TEXT, "+
                "musicId TEXT, "+
                "date_added INTEGER, "+
                "date_modified INTEGER, "+
                "item_order INTEGER);";
        db.execSQL(musicTable);
        db.execSQL(playHistory);
        db.execSQL(playlist);
        db.execSQL(playlistDetails);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing data is discarded here: the tables are dropped and onCreate rebuilds the
        // version 15 layout.
        if (oldVersion <= 13) {
            db.execSQL("DROP TABLE IF EXISTS music");
            db.execSQL("DROP TABLE IF EXISTS playlist");
            db.execSQL("DROP TABLE IF EXISTS playHistory");
            db.execSQL("DROP TABLE IF EXISTS playlistDetails");
            onCreate(db);
        }
        // Version 14 keeps its rows and only gains the five columns added in 15, which hold NULL
        // for rows that already exist.
        if (oldVersion == 14) {
            db.execSQL("ALTER TABLE playHistory ADD COLUMN origin_music_id TEXT");
            db.execSQL("ALTER TABLE playHistory ADD COLUMN play_order INTEGER");
            db.execSQL("ALTER TABLE music ADD COLUMN play_speed TEXT");
            db.execSQL("ALTER TABLE music ADD COLUMN play_pitch TEXT");
            db.execSQL("ALTER TABLE music ADD COLUMN background_blur INTEGER");
            upgradedFrom14 = true;
        }
    }
}
