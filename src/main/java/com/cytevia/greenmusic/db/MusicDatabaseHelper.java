/*
 * Opens the app's SQLite file music_stroe at schema version 15 and hands out one cached writable
 * connection through static accessors. onCreate builds the music, playHistory, playlist and
 * playlistDetails tables. onUpgrade rebuilds all four from empty for versions up to 13. For
 * version 14 it adds the columns that version lacks and sets isDatabaseVer14.
 */
package com.cytevia.greenmusic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide static singleton. getDatabase and getHelper are synchronized, so concurrent first
 * calls share one helper and one connection.
 */
public class MusicDatabaseHelper extends SQLiteOpenHelper {

    public static SQLiteDatabase mDb;
    public static MusicDatabaseHelper mHelper;

    /**
     * Set to true only when onUpgrade moves a version 14 database forward; it stays false for new
     * installs and for rebuilt databases.
     */
    public static boolean isDatabaseVer14 = false;

    /**
     * 获取SQLiteDatabase
     *
     * @param context
     * @return
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (mDb == null) {
            // The first getWritableDatabase call is what runs onCreate or onUpgrade, so schema
            // work happens on whichever thread first calls getDatabase.
            mDb = getHelper(context).getWritableDatabase();
        }

        return mDb;
    }

    /**
     * 获取SQLiteOpenHelper实例
     *
     * @param context
     * @return
     */
    public static synchronized SQLiteOpenHelper getHelper(Context context) {
        if (mHelper == null) {
            mHelper = new MusicDatabaseHelper(context);
        }
        return mHelper;
    }

    public MusicDatabaseHelper(Context context) {
        // The application context is kept so the static helper does not hold a shorter-lived
        // Context. Raising 15 makes onUpgrade run for existing databases, so each new version
        // needs a branch there.
        super(context.getApplicationContext(), "music_stroe", null, 15);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建music表
        db.execSQL("CREATE TABLE music (_id TEXT PRIMARY KEY, title TEXT, artist TEXT, album INTEGER, folder TEXT, data TEXT, duration TEXT, favourite INTEGER," +
                " online_history INTEGER, is_delete INTEGER, show_lyric INTEGER, show_artist INTEGER, lyric_offset INTEGER, play_speed TEXT, play_pitch TEXT, " +
                "background_blur INTEGER, size INTEGER, date_added INTEGER, date_modified INTEGER);");
        //创建最近播放表
        db.execSQL("CREATE TABLE playHistory (play_history_id TEXT, origin_music_id TEXT, play_order INTEGER);");
        //创建playlist表
        db.execSQL("CREATE TABLE playlist (_id TEXT PRIMARY KEY, name TEXT, icon TEXT, date_added INTEGER, date_modified INTEGER, item_order INTEGER);");
        //创建playlistDetails表
        db.execSQL("CREATE TABLE playlistDetails (_id TEXT PRIMARY KEY , playlistId TEXT, musicId TEXT, date_added INTEGER, date_modified INTEGER, item_order INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //旧版本数据库的所有表先删除再重新生成
        if (oldVersion <= 13) {
            // Everything stored, including playlists and play history, is lost on this path.
            db.execSQL("DROP TABLE IF EXISTS music");
            db.execSQL("DROP TABLE IF EXISTS playlist");
            db.execSQL("DROP TABLE IF EXISTS playHistory");
            db.execSQL("DROP TABLE IF EXISTS playlistDetails");
            onCreate(db);
        }

        if (oldVersion == 14) {
            // These columns match onCreate's definitions, leaving a version 14 database with the
            // same columns as a new one.
            db.execSQL("ALTER TABLE playHistory ADD COLUMN origin_music_id TEXT");
            db.execSQL("ALTER TABLE playHistory ADD COLUMN play_order INTEGER");

            db.execSQL("ALTER TABLE music ADD COLUMN play_speed TEXT");
            db.execSQL("ALTER TABLE music ADD COLUMN play_pitch TEXT");
            db.execSQL("ALTER TABLE music ADD COLUMN background_blur INTEGER");

            isDatabaseVer14 = true;
        }
    }
}
