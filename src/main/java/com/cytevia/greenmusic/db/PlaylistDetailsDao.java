/*
 * Manages the rows that link playlists to music tracks. queryPlaylistDetails turns a playlist's
 * music ids into Music objects and drops entries that are deleted, have no existing file, or carry
 * an "insert" id. insertOrReplace writes one row per playlist and track, keyed by the two ids
 * joined together, so adding a track again overwrites its row instead of duplicating it. The two
 * delete methods clear the links by playlist or by track.
 */
package com.cytevia.greenmusic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailsDao {

    /**
     * Returns null only for a null context, otherwise a list that may be empty. The IN subquery
     * yields each music row at most once, and with no ORDER BY the order is whatever SQLite
     * returns.
     */
    public List<Music> queryPlaylistDetails(Context context, String playlistId) {
        if (context == null) {
            return null;
        }
        String querySql = "SELECT * FROM music WHERE _id IN (SELECT musicId FROM playlistDetails WHERE playlistId = ?);";
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        Cursor cursor = database.rawQuery(querySql, new String[]{playlistId});
        List<Music> plMusicList = new ArrayList<>();
        Music music;
        while (cursor.moveToNext()) {
            music = new Music();
            music.id = cursor.getString(cursor.getColumnIndex("_id"));
            // entries whose id contains "insert" are skipped
            if (music.id.contains("insert")) {
                continue;
            }
            music.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
            if (music.isDelete == 1) {
                continue;
            }
            music.title = cursor.getString(cursor.getColumnIndex("title"));
            music.artist = cursor.getString(cursor.getColumnIndex("artist"));
            music.album = cursor.getString(cursor.getColumnIndex("album"));
            music.favourite = cursor.getInt(cursor.getColumnIndex("favourite"));
            music.data = cursor.getString(cursor.getColumnIndex("data"));
            // Entries with an empty path or a file no longer on disk are left out of the result,
            // as in the play history query.
            if (TextUtils.isEmpty(music.data) || !new File(music.data).exists()) {
                continue;
            }
            // For example, "/sdcard/Music/a.mp3" gives the folder "/sdcard/Music"; a path with no
            // separator gets "/".
            int n = music.data.lastIndexOf(File.separator);
            if (n != -1) {
                music.folder = music.data.substring(0, n);
            } else {
                music.folder = "/";
            }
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

            plMusicList.add(music);
        }
        cursor.close();
        return plMusicList;
    }

    public int insertOrReplace(Context context, String playlistId, Music music) {
        // Wraps the single track in a one-element list so it takes the same transactional path as
        // a batch.
        List<Music> musicList = new ArrayList<>(1);
        musicList.add(music);
        return insertOrReplace(context, playlistId, musicList);
    }

    /**
     * Returns 0 for a null context or a null or empty list, otherwise the list size.
     */
    public int insertOrReplace(Context context, String playlistId, List<Music> musicList) {
        if (context == null || musicList == null || musicList.isEmpty()) {
            return 0;
        }
        // A single timestamp is used for every row, and replace sets both dates to it, so adding a
        // track again refreshes its date_added too.
        long date = System.currentTimeMillis();
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        database.beginTransaction();
        // On a key conflict, "replace into" makes SQLite delete the old row and insert the new
        // one.
        SQLiteStatement statement = database.compileStatement("replace into playlistDetails"
                + "(_id,playlistId,musicId,date_added,date_modified) VALUES (?, ?, ?, ?, ?)");
        for (Music music : musicList) {
            // The row key is the playlist id followed by the music id, for example playlist "3"
            // and music "15" give "315".
            statement.bindString(1, playlistId + music.id);
            statement.bindString(2, playlistId);
            statement.bindString(3, music.id);
            statement.bindLong(4, date);
            statement.bindLong(5, date);
            statement.execute();
            statement.clearBindings();
        }
        statement.close();
        // All rows commit together when the transaction is marked successful before it ends.
        database.setTransactionSuccessful();
        database.endTransaction();
        MLog.i("Insert PlaylistDetails successfully");
        return musicList.size();
    }

    public int deleteByPlaylistId(Context context, String playlistId) {
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        int deleteCount = database.delete("playlistDetails", "playlistId = ?", new String[]{playlistId});
        MLog.d("DeleteByPlaylistId " + playlistId + (deleteCount > 0 ? " success" : " failure"));
        return deleteCount;
    }

    /**
     * Removes the track from every playlist that contains it and returns the number of links
     * deleted.
     */
    public int deleteMusicFromPlaylistByMusicId(Context context, String musicId) {
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        int deleteCount = database.delete("playlistDetails", "musicId = ?", new String[]{musicId});
        MLog.d("DeleteByMusicId " + musicId + (deleteCount > 0 ? " success" : " failure"));
        return deleteCount;
    }
}
