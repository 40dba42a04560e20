/*
 * Loads one playlist's songs on a background thread and hands them to a PlaylistDetailFragment.
 * doInBackground reads the matching music rows, skips some, builds Music objects and writes the
 * list into the fragment's songs and playQueue. onPostExecute then sorts and redraws on the main
 * thread, but only while the fragment is added.
 */
package app.playlist;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import app.model.Music;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.ui2.FileUtils;

public final class LoadPlaylistTask extends AsyncTask {
    public final PlaylistDetailFragment owner;
    public final String playlistId;

    public LoadPlaylistTask(PlaylistDetailFragment owner, String playlistId) {
        super();
        this.owner = owner;
        this.playlistId = playlistId;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        Void[] arg = (Void[]) args;
        MusicRepository.getInstance();
        PlaylistDetailFragment ownerFragment = owner;
        Context context = ownerFragment.getContext();
        // The subquery picks the music ids listed for this playlist in playlistDetails. playlistId
        // is bound as the ? argument rather than concatenated into the SQL.
        String where = "SELECT * FROM music WHERE _id IN (SELECT musicId FROM playlistDetails WHERE playlistId = ?);";
        ArrayList musics;
        // A fragment without a context gets no query, and its songs are then set to null.
        if (context != null) {
            Cursor c = MusicDatabaseHelper.getDatabase(context).rawQuery(where, new String[]{playlistId});
            musics = new ArrayList();
            while (c.moveToNext()) {
                Music music = new Music();
                music.musicId = c.getString(c.getColumnIndex("_id"));
                // A row is dropped when its id contains "insert", when is_delete is 1, or when
                // FileUtils.isStaleRecord returns true for its path.
                if (music.musicId.contains("insert")) {
                    continue;
                }
                music.isDelete = c.getInt(c.getColumnIndex("is_delete"));
                if (music.isDelete == 1) {
                    continue;
                }
                music.title = c.getString(c.getColumnIndex("title"));
                music.artist = c.getString(c.getColumnIndex("artist"));
                music.album = c.getString(c.getColumnIndex("album"));
                music.favourite = c.getInt(c.getColumnIndex("favourite"));
                music.data = c.getString(c.getColumnIndex("data"));
                if (FileUtils.isStaleRecord(context, music.data))
                {
                    continue;
                }
                // The folder is the path before the last separator: "/sdcard/Music/a.mp3" gives
                // "/sdcard/Music". A path with no separator gives "/".
                int index = music.data.lastIndexOf(File.separator);
                if (index != -1) {
                    music.folder = music.data.substring(0, index);
                } else {
                    music.folder = "/";
                }
                music.duration = c.getString(c.getColumnIndex("duration"));
                music.size = c.getLong(c.getColumnIndex("size"));
                music.onlineHistory = c.getInt(c.getColumnIndex("online_history"));
                music.showLyric = c.getInt(c.getColumnIndex("show_lyric"));
                music.showPortrait = c.getInt(c.getColumnIndex("show_artist"));
                music.lyricOffset = c.getInt(c.getColumnIndex("lyric_offset"));
                music.playSpeed = c.getString(c.getColumnIndex("play_speed"));
                music.onlineData = c.getString(c.getColumnIndex("play_pitch"));
                music.backgroundBlur = c.getInt(c.getColumnIndex("background_blur"));
                music.dateAdded = c.getLong(c.getColumnIndex("date_added"));
                music.dateModified = c.getLong(c.getColumnIndex("date_modified"));
                musics.add(music);
            }

            c.close();
        } else {
            musics = null;
        }
        // songs and playQueue get the same list, which drops any earlier search filter.
        // filterSongs later treats playQueue as the full list.
        ownerFragment.songs = musics;
        ownerFragment.playQueue = musics;
        // queueId is set only while it is still 0, from the list's hashCode, which ArrayList
        // derives from its elements.
        if (ownerFragment.queueId == 0 && musics != null) {
            ownerFragment.queueId = musics.hashCode();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object object) {
        super.onPostExecute(object);
        PlaylistDetailFragment owner = this.owner;
        // The fields above are written even for a detached fragment. Only sorting and redrawing
        // wait for isAdded().
        if (owner.isAdded()) {
            owner.sortSongs();
            owner.updateList();
        }
    }
}
