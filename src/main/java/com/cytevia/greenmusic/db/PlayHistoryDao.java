/*
 * Saves and restores the play queue in the playHistory table. save replaces the whole table in one
 * transaction: each queue entry gets a row with its own id, the id of the music row it points to,
 * and its position. queryPlayHistory joins playHistory to music in queue order and drops deleted
 * rows and rows whose file is missing. It also marks the entry whose id equals the stored current
 * item id. getPlayHistoryQuerySql picks the join column from a static flag on MusicDatabaseHelper
 * and clears that flag after reading it.
 */
package com.cytevia.greenmusic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.model.PlayHistory;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.SettingPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayHistoryDao {

    /**
     * Returns every kept row in musics; curMusic is assigned only when a kept row's id equals the
     * stored play item id, so a skipped current item leaves it unassigned.
     */
    public PlayHistory queryPlayHistory(Context context) {
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        PlayHistory playHistory = new PlayHistory();
        String playItemId = SettingPreferences.getPlayItemId(context);

        List<Music> musicList = new ArrayList<>();
        // Rows arrive ordered by play_order ascending, so musicList follows the saved queue order
        // with skipped rows left out.
        Cursor cursor = database.rawQuery(getPlayHistoryQuerySql(), null);
        while (cursor.moveToNext()) {
            Music music = new Music();
            // The id comes from play_history_id, the queue entry's own id, which save may have
            // stored with an "insert" part rather than as the plain music id.
            music.id = cursor.getString(cursor.getColumnIndex("play_history_id"));
            music.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
            if (music.isDelete == 1) {
                continue;
            }
            music.title = cursor.getString(cursor.getColumnIndex("title"));
            music.data = cursor.getString(cursor.getColumnIndex("data"));
            if (TextUtils.isEmpty(music.data) || !new File(music.data).exists()) {
                continue;
            }
            // The folder is the path up to the last separator, for example "/sdcard/Music/a.mp3"
            // gives "/sdcard/Music"; a path with no separator gets "/".
            int n = music.data.lastIndexOf(File.separator);
            if (n != -1) {
                music.folder = music.data.substring(0, n);
            } else {
                music.folder = "/";
            }

            music.artist = cursor.getString(cursor.getColumnIndex("artist"));
            music.album = cursor.getString(cursor.getColumnIndex("album"));
            music.favourite = cursor.getInt(cursor.getColumnIndex("favourite"));
            music.duration = cursor.getString(cursor.getColumnIndex("duration"));
            music.size = cursor.getLong(cursor.getColumnIndex("size"));
            music.onlineHistory = cursor.getInt(cursor.getColumnIndex("online_history"));
            music.showLyric = cursor.getInt(cursor.getColumnIndex("show_lyric"));
            music.showPortrait = cursor.getInt(cursor.getColumnIndex("show_artist"));
            music.lyricOffset = cursor.getInt(cursor.getColumnIndex("lyric_offset"));
            music.playSpeed = cursor.getString(cursor.getColumnIndex("play_speed"));
            music.playPitch = cursor.getString(cursor.getColumnIndex("play_pitch"));
            music.backgroundBlur = cursor.getInt(cursor.getColumnIndex("background_blur"));
            music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
            music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));

            musicList.add(music);
            // This is an exact id match. When several kept rows match, the last one in play_order
            // wins.
            if (playItemId.equals(music.id)) {
                playHistory.curMusic = music;
            }
        }
        cursor.close();
        playHistory.musics = musicList;
        return playHistory;
    }

    /**
     * While the version 14 flag is set, playHistory is joined on play_history_id,
     * otherwise on origin_music_id.
     *
     * @return query sql for getting play history
     */
    public static String getPlayHistoryQuerySql() {
        // The default join uses origin_music_id, which save always fills with the base music id,
        // so an entry with an "insert" id still finds its music row.
        String refId = "origin_music_id";
        // Because the flag is cleared here, only the first call after it is set joins on
        // play_history_id; every later call joins on origin_music_id until the flag is set again.
        if (MusicDatabaseHelper.isDatabaseVer14) {
            refId = "play_history_id";
            // After getting the right refId, just change the flag
            MusicDatabaseHelper.isDatabaseVer14 = false;
        }
        String sql = "SELECT * FROM music, playHistory WHERE " + refId + " == _id ORDER BY play_order ASC";
        return sql;
    }

    /**
     * Returns 0 for a null queue and otherwise the queue size, after replacing all existing rows.
     * For example, ids "12" and "12insert3" become rows (12, 12, 0) and (12insert3, 12, 1).
     */
    public long save(Context context, List<Music> playQueue) {
        if (playQueue == null) {
            return 0;
        }
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        SQLiteStatement statement = database.compileStatement("insert into playHistory"
                + "(play_history_id,origin_music_id,play_order) VALUES (?, ?, ?)");
        database.beginTransaction();
        try {
            // The delete runs inside the transaction, so it commits only together with the inserts.
            clear(context);
            int order = 0;
            for (Music music : playQueue) {
                statement.bindString(1, music.id);
                // the original music id is the part before "insert"
                if (music.id.contains("insert")) {
                    statement.bindString(2, music.id.split("insert")[0]);
                } else {
                    statement.bindString(2, music.id);
                }
                statement.bindLong(3, order++);
                statement.execute();
                // Clearing the bindings makes the reused compiled statement start each row with no
                // values left over from the one before.
                statement.clearBindings();
            }

            database.setTransactionSuccessful();
        } finally {
            // The statement is closed and the transaction ended even on an exception; if
            // setTransactionSuccessful was not reached, the delete and the inserts are rolled back
            // together.
            statement.close();
            database.endTransaction();
        }
        return playQueue.size();
    }

    /**
     * Deletes every row and returns the count. An already empty table deletes nothing and is
     * logged at error level.
     */
    public int clear(Context context) {
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        int deleteCount = database.delete("playHistory", null, null);
        if (deleteCount > 0) {
            MLog.d("Delete all play history success");
        } else {
            MLog.e("Delete all play history failure");
        }
        return deleteCount;
    }

}
