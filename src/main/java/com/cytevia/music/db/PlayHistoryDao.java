/*
 * Reads and rewrites the saved play queue, kept as music ids in the playHistory table joined to
 * the music table. queryPlayHistory filters the joined rows into Music objects and picks the
 * current one from the saved play item id. save empties the table through clear and inserts the
 * given ids inside one transaction.
 */
package com.cytevia.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cytevia.greenmusic.R;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.PlayHistory;
import com.cytevia.music.util.MLog;
import com.cytevia.music.util.SettingPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayHistoryDao {

    /**
     * Returns the kept rows in cursor order; curMusic stays null when no kept row matches the
     * saved id, even if the matching row was filtered out below.
     */
    public PlayHistory queryPlayHistory(Context context) {
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        List<Music> playList = new ArrayList<>();
        PlayHistory playHistory = new PlayHistory();
        String selectedItemId = SettingPreferences.getPlayItemId(context);
        Cursor cursor = database.rawQuery("SELECT * FROM music, playHistory WHERE _id == play_history_id", null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                Music music = new Music();
                // Soft-deleted rows (is_delete 1) are skipped before any other column is read.
                music.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
                if(music.isDelete == 1)
                    continue;
                music.id = cursor.getString(cursor.getColumnIndex("_id"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.data = cursor.getString(cursor.getColumnIndex("data"));
                String path = music.data;
                if(!TextUtils.isEmpty(path)) {
                    // A leading "/" marks a local file, kept only if it still exists; its folder
                    // is the path before the last separator, e.g. "/sdcard/Music/a.mp3" gives
                    // "/sdcard/Music".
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
                    // With no path, an id of 32 or more characters drops the row, while a shorter
                    // id keeps it as an online track.
                    if(music.id.length() >= 32)
                        continue;
                    // 在线音乐
                    music.folder = context.getString(R.string.online_music);
                    music.online = true;
                }

                music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                music.album = cursor.getString(cursor.getColumnIndex("album"));
                music.favourite= cursor.getInt(cursor.getColumnIndex("favourite"));
                music.duration = cursor.getString(cursor.getColumnIndex("duration"));
                music.size= cursor.getLong(cursor.getColumnIndex("size"));
                music.onlineHistory = cursor.getInt(cursor.getColumnIndex("online_history"));
                music.showLyric = cursor.getInt(cursor.getColumnIndex("show_lyric"));
                music.showPortrait = cursor.getInt(cursor.getColumnIndex("show_artist"));
                music.lyricOffset = cursor.getInt(cursor.getColumnIndex("lyric_offset"));
                music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));

                playList.add(music);
                // If several kept rows share the selected id, the last one becomes curMusic.
                if(music.id.equals(selectedItemId)) {
                    playHistory.curMusic = music;
                }

            }
            cursor.close();
        }
        playHistory.musics = playList;
        return playHistory;
    }


    /**
     * Returns musics.size(); null returns 0 without touching the table, while an empty list still
     * clears the history and returns 0.
     */
    public long save(Context context, List<Music> musics) {
        if (null == musics)
            return 0;

        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);

        database.beginTransaction();
        SQLiteStatement stat = null;
        try {
            // This delete runs inside the transaction, so it commits only together with the inserts.
            clear(context);

            //采用编译后的SQL数据库插入而不是ContentValue key-value
            stat = database
                    .compileStatement("insert into playHistory(play_history_id) VALUES (?)");
            for (Music music : musics) {
                // The one compiled statement is reused, so bindings are cleared after each execute
                // before the next id is bound.
                stat.bindString(1, music.id);
                stat.execute();
                stat.clearBindings();
            }

            database.setTransactionSuccessful();
        } finally {
            if (stat != null)
                stat.close();
            database.endTransaction();
        }

        return musics.size();
    }

    /**
     * Deletes all playHistory rows and returns the count; an already empty table returns 0 and is
     * logged as a failure.
     */
    public int clear(Context context) {
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        int deleted = database.delete("playHistory", null, null);
        if(deleted > 0){
            MLog.d("Delete all play history success");
        }else {
            MLog.e("Delete all play history failure");
        }
        return deleted;
    }
}
