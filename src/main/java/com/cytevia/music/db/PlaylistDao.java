/*
 * Keeps playlists in the public playlists list and mirrors changes to the playlist table. Loading
 * refills that list from a query that also counts each playlist's detail rows. create and delete
 * add to or remove from the same list after a successful write. The duplicate-name check used by
 * create and update looks only at that list.
 */
package com.cytevia.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytevia.music.model.Playlist;
import com.cytevia.music.util.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDao {

    public List<Playlist> playlists = new ArrayList<>();

    /**
     * A non-empty cache is returned as is; an empty one triggers a load, so with no playlists
     * stored every call queries again.
     */
    public List<Playlist> getAllPlaylists(Context context){
        if(playlists.size() > 0){
            return playlists;
        }else{
            return loadAllPlaylist(context);
        }
    }

    public List<Playlist> loadAllPlaylist(Context context) {

        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);

        // The left join keeps playlists with no detail rows, whose count of the null join column
        // gives size 0.
        String sql = "select playlist.*, count(playlistDetails.playlistId) as size from playlist left join playlistDetails on playlist._id = playlistDetails.playlistId group by playlist._id";

        Cursor cursor = database.rawQuery(sql, null);

        if (null != cursor) {
            // The cache is cleared only once a cursor exists, then refilled and sorted by
            // Playlist's natural ordering; the field itself is returned, so callers share it.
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
            Collections.sort(playlists);
            cursor.close();
        }
        return playlists;
    }

    public long create(Context context, Playlist playlist){
        // Returns -2 for a name already cached, ignoring case; otherwise the insert's row id, -1
        // on failure, and only a positive id adds to the cache.
        if(hadSamePlaylistName(playlist.name)){
            return -2;
        }

        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", playlist.id);
        contentValues.put("name", playlist.name);
        contentValues.put("icon", playlist.icon);
        contentValues.put("date_added", playlist.dateAdded);
        contentValues.put("date_modified", playlist.dateModified);
        long index = database.insert("playlist", null, contentValues);
        if(index > 0){
            playlists.add(playlist);
            MLog.i("Create playlist successfully " + playlist.toString());
        }else{
            MLog.e("Create playlist failure");
        }
        return index;
    }

    public long update(Context context, Playlist playlist, String newName){
        // The check includes this playlist, so renaming it to its own name in any case returns -2;
        // on success the cached object's name is left unchanged.
        if(hadSamePlaylistName(newName)){
            return -2;
        }

        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", newName);
        contentValues.put("icon", playlist.icon);
        contentValues.put("date_added", playlist.dateAdded);
        contentValues.put("date_modified", playlist.dateModified);

        long index = db.update("playlist", contentValues, "_id = ?", new String[]{playlist.id});
        if (index > 0) {
            MLog.i("VersionInfo playlist successfully "+playlist.toString());
        } else {
            MLog.e("VersionInfo playlist failure");
        }
        return index;
    }

    public int delete(Context context, Playlist playlist) {
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);

        // Only the playlist row is deleted; its links are removed by
        // PlaylistDetailsDao.deleteByPlaylistId.
        int delete = db.delete("playlist", "_id = ?", new String[]{playlist.id});
        if (delete > 0) {
            playlists.remove(playlist);
            MLog.d("Delete " + playlist.toString() + " success");
        } else {
            MLog.e("Delete " + playlist.toString() + " failure");
        }
        return delete;
    }

    /**
     * newName must not be null, as it receives equalsIgnoreCase; cached entries with a null name
     * never match.
     */
    public final boolean hadSamePlaylistName(String newName){
        for(int i = 0, size = playlists.size(); i < size; i ++ ){
            if(newName.equalsIgnoreCase(playlists.get(i).name)){
                return true;
            }
        }
        return false;
    }
}
