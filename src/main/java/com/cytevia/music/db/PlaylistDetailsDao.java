/*
 * Reads and writes the playlistDetails table, which links playlist ids to music ids.
 * queryPlaylistDetails loads the music rows linked to one playlist and filters them by the same
 * deleted, missing-file and id-length rules as the play history query. insertOrReplace writes
 * links in one transaction. The two delete methods remove links by playlist id or by music id.
 */
package com.cytevia.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cytevia.greenmusic.R;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailsDao {

    /**
     * Returns null only for a null context, otherwise a list that may be empty; through the IN
     * subquery a song linked twice still appears once.
     */
    public List<Music> queryPlaylistDetails(Context context, String playlistId) {
        if (context == null)
            return null;

        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);

        String sql = "SELECT * FROM music WHERE _id IN (SELECT musicId FROM playlistDetails WHERE playlistId = ?);";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(playlistId)});
        ArrayList<Music> musics = new ArrayList<>();
        if (null != cursor) {
            while (cursor.moveToNext()) {
                Music music = new Music();

                music.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
                if(music.isDelete == 1)
                    continue;
                music.id = cursor.getString(cursor.getColumnIndex("_id"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                music.album = cursor.getString(cursor.getColumnIndex("album"));
                music.favourite= cursor.getInt(cursor.getColumnIndex("favourite"));
                music.data = cursor.getString(cursor.getColumnIndex("data"));
                String path = music.data;
                if(!TextUtils.isEmpty(path)) {
                    // A leading "/" marks a local file, kept only if it exists, with its folder
                    // cut at the last separator, e.g. "/sdcard/Music/a.mp3" gives "/sdcard/Music";
                    // other non-empty paths count as online.
                    if (path.startsWith("/")) {
                        // 本地音乐
                        File sourceFile = new File(path);
                        if (!sourceFile.exists())
                            continue;

                        int index = path.lastIndexOf(File.separator);
                        music.folder = index != -1 ? path.substring(0, index) : "/";
                    } else {
                        // 在线音乐
                        music.folder = context.getString(R.string.online_music);
                        music.online = true;
                    }
                }else {
                    // With an empty path, an id of 32 or more characters drops the row and a
                    // shorter id is kept as an online track.
                    if(music.id.length() >= 32)
                        continue;
                    // 在线音乐
                    music.folder = context.getString(R.string.online_music);
                    music.online = true;
                }

                music.duration = cursor.getString(cursor.getColumnIndex("duration"));
                music.size = cursor.getLong(cursor.getColumnIndex("size"));
                music.onlineHistory = cursor.getInt(cursor.getColumnIndex("online_history"));
                music.showLyric = cursor.getInt(cursor.getColumnIndex("show_lyric"));
                music.showPortrait = cursor.getInt(cursor.getColumnIndex("show_artist"));
                music.lyricOffset = cursor.getInt(cursor.getColumnIndex("lyric_offset"));
                music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));

                musics.add(music);
            }
            cursor.close();
        }
        return musics;
    }


    /**
     * Wraps one song in a single-element list so it takes the same transactional path as the batch
     * method.
     */
    public int insertOrReplace(Context context, String playlistId, Music music) {
        List<Music> musics = new ArrayList<>(1);
        musics.add(music);
        return insertOrReplace(context, playlistId, musics);
    }

    /**
     * Returns the list size after writing, or 0 without touching the database when context or the
     * list is null or the list is empty.
     */
    public int insertOrReplace(Context context, String playlistId, List<Music> musicIds) {
        if(context != null && musicIds != null) {
            if (musicIds.size() > 0) {
                // One timestamp is taken before the loop, so every row in the batch, including any
                // replaced row, gets the same date_added and date_modified.
                long now = System.currentTimeMillis();

                SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);

                database.beginTransaction();
                SQLiteStatement stat = database
                        .compileStatement("replace into playlistDetails(_id,playlistId,musicId,date_added,date_modified) " +
                                "VALUES (?, ?, ?, ?, ?)");
                for (Music music : musicIds) {
                    // The row _id is the playlist id followed by the music id, e.g. "p1" and "42"
                    // give "p142", so adding the same song to the same playlist again produces the
                    // same _id.
                    stat.bindString(1, playlistId + music.id);
                    stat.bindString(2, playlistId);
                    stat.bindString(3, music.id);
                    stat.bindLong(4, now);
                    stat.bindLong(5, now);
                    stat.execute();
                    stat.clearBindings();
                }
                stat.close();

                // Marking success before endTransaction commits the whole batch as one write.
                database.setTransactionSuccessful();
                database.endTransaction();
                MLog.i("Insert PlaylistDetails successfully");
                return musicIds.size();
            }
        }
        return 0;
    }

    public int deleteByPlaylistId(Context context, String playlistId){
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        // Returns the number of links removed; 0 is logged as failure even when the playlist
        // simply had no songs.
        int delete = db.delete("playlistDetails", "playlistId = ?", new String[]{playlistId});
        MLog.d("DeleteByPlaylistId "+playlistId+" "+ (delete > 0 ? "success" : "failure"));
        return delete;
    }

    public int deleteMusicFromPlaylistByMusicId(Context context, String musicId){
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        // Removes the song from every playlist it is linked to and returns the total rows deleted.
        int delete = db.delete("playlistDetails", "musicId = ?", new String[]{musicId});
        MLog.d("DeleteByMusicId "+musicId+" " + (delete > 0 ? "success" : "failure"));
        return delete;
    }
}
