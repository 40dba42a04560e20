/*
 * Keeps an in-memory list of playlists in step with the playlist table. loadAllPlaylist reads
 * every playlist with its track count from playlistDetails and refills the shared list, and
 * getAllPlaylists returns that list unchanged once it holds anything. create and delete add or
 * remove the cached entry only after the database change succeeds. create and update both reject a
 * name already in the list, compared ignoring case, by returning -2. The name check reads only the
 * list, so it sees only playlists loaded or created through this instance.
 */
package com.cytevia.greenmusic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytevia.greenmusic.model.Playlist;
import com.cytevia.greenmusic.util.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDao {
    /**
     * Shared cache handed out directly by getAllPlaylists and loadAllPlaylist, so callers hold the
     * same list this class changes.
     */
    public List<Playlist> playlists = new ArrayList<>();

    public List<Playlist> getAllPlaylists(Context context) {
        // An empty cache causes a reload on every call, including when the table has no playlists
        // at all.
        if (playlists.size() > 0) {
            return playlists;
        }
        return loadAllPlaylist(context);
    }

    public List<Playlist> loadAllPlaylist(Context context) {
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        // The left join keeps playlists that have no details; count over
        // playlistDetails.playlistId skips the nulls from those unmatched rows, giving a size of
        // 0, and group by leaves one row per playlist.
        Cursor cursor = database.rawQuery("select playlist.*, count(playlistDetails.playlistId) as size" +
                " from playlist left join playlistDetails on playlist._id = playlistDetails.playlistId " +
                "group by playlist._id", null);
        if (cursor != null) {
            playlists.clear();
            while (cursor.moveToNext()) {
                Playlist playlist = new Playlist();
                playlist.id = cursor.getString(cursor.getColumnIndex("_id"));
                playlist.size = cursor.getInt(cursor.getColumnIndex("size"));
                playlist.name = cursor.getString(cursor.getColumnIndex("name"));
                playlist.icon = cursor.getString(cursor.getColumnIndex("icon"));
                playlist.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                playlist.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                playlists.add(playlist);
                MLog.d(playlist.toString());
            }
            // The sort uses Playlist's own ordering, so the cache order does not depend on the
            // table order.
            Collections.sort(playlists);
            cursor.close();
        }
        return playlists;
    }

    public long create(Context context, Playlist playlist) {
        // The value -2 marks a duplicate name, separate from the -1 that insert returns on
        // failure.
        if (hadSamePlaylistName(playlist.name)) {
            return -2;
        }
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("_id", playlist.id);
        values.put("name", playlist.name);
        values.put("icon", playlist.icon);
        values.put("date_added", playlist.dateAdded);
        values.put("date_modified", playlist.dateModified);

        long rowId = database.insert("playlist", null, values);
        if (rowId > 0) {
            // A new playlist is appended without re-sorting, so the cache keeps its sorted order
            // only until the next load.
            playlists.add(playlist);
            MLog.i("Create playlist successfully " + playlist.toString());
        } else {
            MLog.e("Create playlist failure");
        }
        return rowId;
    }

    /**
     * The title replaces the stored name, while the icon and dates come from the object; the
     * cached object's name is not changed here. Returns the rows changed, which is 0 for an
     * unknown id, or -2. The duplicate check also matches the playlist's own current name, so a
     * change only in case returns -2.
     */
    public long update(Context context, Playlist playlist, String title) {
        if (hadSamePlaylistName(title)) {
            return -2;
        }
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("name", title);
        values.put("icon", playlist.icon);
        values.put("date_added", playlist.dateAdded);
        values.put("date_modified", playlist.dateModified);
        long rowId = database.update("playlist", values, "_id = ?", new String[]{playlist.id});
        if (rowId > 0) {
            MLog.i("VersionInfo playlist successfully " + playlist.toString());
        } else {
            MLog.e("VersionInfo playlist failure");
        }
        return rowId;
    }

    /**
     * Removes only the playlist row; its playlistDetails rows are deleted separately through
     * deleteByPlaylistId. The cache entry is removed by equals.
     */
    public int delete(Context context, Playlist playlist) {
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        int deleteCount = database.delete("playlist", "_id = ?", new String[]{playlist.id});
        if (deleteCount > 0) {
            playlists.remove(playlist);
            MLog.d("Delete "+playlist+" success");
        } else {
            MLog.e("Delete "+playlist+" failure");
        }
        return deleteCount;
    }

    /**
     * title must be non-null, because equalsIgnoreCase is called on it.
     */
    public final boolean hadSamePlaylistName(String title) {
        int size = playlists.size();
        for (int i = 0; i < size; i++) {
            if (title.equalsIgnoreCase(playlists.get(i).name)) {
                return true;
            }
        }
        return false;
    }


}
