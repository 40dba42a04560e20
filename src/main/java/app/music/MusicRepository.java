/*
 * Reads and writes the song library, play history and per-song playback settings through the
 * shared database from MusicDatabaseHelper. One class plays two roles, depending on its
 * constructor. The singleton, built with mode 0, keeps a MusicLibrary in store, whose map in
 * target caches songs by id, and it serves the database methods. The five-argument constructor
 * instead keeps a Context, a BrightnessDialog, a Music and a listener, and it serves
 * onValueChanged and applyPlayParamToAll, where mode 8 means speed and any other mode means pitch.
 * A song id containing "insert" is cut back to the part before it whenever it is used as a
 * database key.
 */
package app.music;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.F_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import app.listener.MainPlaybackHandler;

import app.ui.CallbackDispatcher;

import app.ui.dialog.BrightnessDialog;
import app.ui.dialog.ValueCallback;

import app.model.Music;
import app.model.ScanResult;
import app.model.SearchResult;

import app.playback.MediaScanner;

import app.ui2.AppUtils;
import app.ui2.FileUtils;
import app.ui2.MusicListener;

import app.util.MusicLibrary;

public class MusicRepository implements ValueCallback {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * object.
     */
    public static volatile MusicRepository instance;
    public Object source;
    public Object store;
    public Object target;
    public Object owner;
    /**
     * Chooses speed (8) or pitch (any other value) in onValueChanged and applyPlayParamToAll; the
     * one-argument constructor builds the same stores whatever its value.
     */
    public int    mode;
    /**
     * The playlist store (payload: the cached ArrayList of Playlist) and the playlist entry store.
     */
    public CallbackDispatcher playlists;
    public F_2 playlistStore;

    public static MusicRepository getInstance() {
        if (instance == null) {
            synchronized (MusicRepository.class) {
                if (instance == null) {
                    instance = new MusicRepository(0);
                }
            }
        }
        return instance;
    }

    /**
     * Every mode falls through to default, so this always builds the library store and the other
     * stores and leaves target and owner null.
     */
    public MusicRepository(int mode) {
        this.mode = mode;
        switch (this.mode) {
            default:
                this.store = new MusicLibrary();
                this.source = new F_2(13);
                this.playlists = new CallbackDispatcher(3);
                this.playlistStore = new F_2(14);
                break;
        }
    }

    /**
     * Needs the five-argument constructor, because target must be a Music and owner a
     * MainPlaybackHandler. The value is stored as its decimal string, so 125 becomes "125", and
     * owner is then told that the edit is complete.
     */
    @Override
    public void onValueChanged(int value) {
        switch (this.mode) {
            case 8:
                ((Music)this.target).playSpeed = String.valueOf(value);
                ((MainPlaybackHandler)this.owner).onComplete();
                break;
            default:
                ((Music)this.target).onlineData = String.valueOf(value);
                ((MainPlaybackHandler)this.owner).onComplete();
                break;
        }
    }

    /**
     * Removes the song row, and drops the song from the cache only when a row was actually
     * deleted. Its playlist entries are then deleted whether or not a song row matched.
     */
    public void deleteMusic(Context context, String musicId) {
        MusicLibrary musicLibrary = (MusicLibrary)this.store;
        musicLibrary.getClass();
        boolean isEmpty = TextUtils.isEmpty(musicId);
        if (context != null && !isEmpty) {
            int deleted = MusicDatabaseHelper.getDatabase(context).delete("music", "_id = ?", new String[]{musicId});
            if (deleted > 0) {
                ((HashMap)musicLibrary.target).remove(musicId);
            }
        }

        deletePlaylistDetails(context, musicId);
    }

    public void deletePlaylistDetails(Context context, String musicId) {
        ((F_2)this.playlistStore).getClass();
        MusicDatabaseHelper.getDatabase(context).delete("playlistDetails", "musicId = ?", new String[]{musicId});
    }

    /**
     * Uses store as a Context and source as a BrightnessDialog, so it needs the five-argument
     * constructor. true saves the dialog's current value under the speed or pitch key; false
     * removes that key and writes the change at once with commit.
     */
    public void applyPlayParamToAll(boolean applyAll) {
        switch (this.mode) {
            case 8:
                Context context = (Context) this.store;
                if (applyAll) {
                    int value = ((BrightnessDialog)this.source).value;
                    AppUtils.putInt(value, context, "apply_play_param_speed_all");
                } else {
                    SharedPreferences preferences = AppUtils.getPreferences(context);
                    preferences.edit().remove("apply_play_param_speed_all").commit();
                }
                break;
            default:
                Context context2 = (Context) this.store;
                if (applyAll) {
                    int value2 = ((BrightnessDialog)this.source).value;
                    AppUtils.putInt(value2, context2, "apply_play_param_pitch_all");
                    break;
                } else {
                    SharedPreferences preferences2 = AppUtils.getPreferences(context2);
                    preferences2.edit().remove("apply_play_param_pitch_all").commit();
                    break;
                }
        }
    }

    /**
     * Returns null when context is null. Otherwise it maps each folder path to a SearchResult
     * whose keyword is the last path segment and whose position is that folder's song count.
     */
    public HashMap getFolders(Context context) {
        HashMap<String, SearchResult> folders = null;

        MusicLibrary musicLibrary = (MusicLibrary) this.store;
        musicLibrary.getClass();
        if (context != null) {
            String[] columns = {"folder", "count(folder) as count"};
            StringBuilder sb = new StringBuilder();
            // Online history rows and rows marked as deleted are left out of the counts.
            sb.append("online_history !=1 ");
            sb.append(" AND is_delete !=1 ");
            Collection folderSettings = AppUtils.getPathFilters(context).values();
            Iterator it = folderSettings.iterator();
            while (it.hasNext()) {
                SearchResult setting = (SearchResult) it.next();
                // Each selected path filter leaves out every song whose path contains its label.
                // Single quotes are doubled, so a label such as it's stays a valid SQL literal.
                if (setting.selected) {
                    sb.append(" AND ");
                    sb.append("data not like '%");
                    sb.append(setting.label.replace("'", "''"));
                    sb.append("%'");
                }
            }

            String selection = sb.toString();
            // Grouping and ordering by folder yields one row per folder together with its song
            // count.
            Cursor cursor = MusicDatabaseHelper.getDatabase(context).query("music", columns, selection, null, "folder", null, "folder");
            folders = new HashMap<>();
            while (cursor.moveToNext()) {
                SearchResult folder = new SearchResult();
                folder.label = cursor.getString(cursor.getColumnIndex("folder"));
                // Folders with an empty name or no slash are dropped; for /sdcard/Music the
                // keyword is Music.
                if (!TextUtils.isEmpty(folder.label) && folder.label.lastIndexOf("/") != -1) {
                    String path = folder.label;
                    folder.keyword = path.substring(path.lastIndexOf("/") + 1);
                    folders.put(folder.label, folder);
                    folder.position = cursor.getInt(cursor.getColumnIndex("count"));
                }
            }

            cursor.close();
            return folders;
        }
        return folders;
    }

    /**
     * Replaces the whole history with list in one transaction and stores each song's position as
     * play_order, counting from 0. A null list changes nothing, while an empty list clears the
     * history.
     */
    public void savePlayHistory(Context context, ArrayList list) {
        ((F_2)this.source).getClass();
        if (list != null) {
            SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
            database.beginTransaction();
            String sql = "insert into playHistory(play_history_id,origin_music_id,play_order) VALUES (?, ?, ?)";
            SQLiteStatement statement = database.compileStatement(sql);
            try {
            // The old history goes only together with the new rows.
            database.delete("playHistory", null, null);

            Iterator it = list.iterator();
            int i = 0;
            while (true) {
                int order = i;
                if (it.hasNext()) {
                    Music music = (Music) it.next();
                    statement.bindString(1, music.musicId);
                    // An id such as abcinsert2 stores abc, the part before the first "insert", as
                    // its origin id.
                    if (music.musicId.contains("insert")) {
                        String originId = music.musicId.split("insert")[0];
                        statement.bindString(2, originId);
                    } else {
                        statement.bindString(2, music.musicId);
                    }
                    // order keeps the index from before the increment, so the first song gets 0.
                    i = order + 1;
                    statement.bindLong(3, order);
                    statement.execute();
                    statement.clearBindings();
                } else {
                    // This is reached only after every row is written. If any insert throws,
                    // endTransaction rolls everything back, including the delete.
                    database.setTransactionSuccessful();
                    list.size();
                    return;
                }
            }
            } finally {
                // Runs on both the success and the failure path, so the statement is always
                // released and the transaction ended.
                statement.close();
                database.endTransaction();
            }
        }
    }

    /**
     * Adds only songs whose path hash is not already cached. count is the whole library after
     * insertion, and newMusicCount is the number of new songs. A null context still runs the insert
     * and the query with an empty list.
     */
    public ScanResult scanMusic(Context context) {
        MusicLibrary musicLibrary = (MusicLibrary)this.store;
        musicLibrary.getClass();
        ArrayList arrayList = new ArrayList();
        if (context != null) {
            String[] projection = {"title", "_data", "album", "artist", "mime_type", "_size", "duration", "date_added", "date_modified"};
            boolean z = true;
            String selection = MusicLibrary.buildSelection(context, z);
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] selectionArgs = null;
            String sortOrder = "artist_key";
            // Rows are sorted by artist_key, so new songs are inserted in artist order.
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                String dateModifiedColumn = "date_modified";
                while (cursor.moveToNext()) {
                    String string = cursor.getString(cursor.getColumnIndex("_data"));
                    // The path hash serves as the song id, so a path already in the cache is
                    // skipped before any other column is read.
                    String pathHash = MediaScanner.hashPath(string);
                    if (!((HashMap)musicLibrary.target).containsKey(pathHash)) {
                        Music music = new Music();
                        music.musicId = pathHash;
                        music.data = string;
                        music.size = cursor.getLong(cursor.getColumnIndex("_size"));
                        long size = music.size;
                        // Skip files smaller than 100 KB
                        if (size < 102400) {
                            continue;
                        }
                        String duration = cursor.getString(cursor.getColumnIndex("duration"));
                        music.duration = duration;
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        music.title = title;
                        music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                        music.album = cursor.getString(cursor.getColumnIndex("album"));
                        // Rows for which FileUtils.isStaleRecord returns true are not added.
                        if (!FileUtils.isStaleRecord(context, music.data)) {
                            // For /storage/music/a.mp3 the folder is /storage/music; a path with
                            // no separator gets "/".
                            int separatorIndex = music.data.lastIndexOf(File.separator);
                            if (separatorIndex != -1) {
                                music.folder = music.data.substring(0, separatorIndex);
                            } else {
                                music.folder = "/";
                            }

                            // New songs start with every per-song flag off and with empty speed
                            // and pitch strings.
                            music.onlineHistory = 0;
                            music.isDelete = 0;
                            music.showLyric = 0;
                            music.showPortrait = 0;
                            music.lyricOffset = 0;
                            music.playSpeed = "";
                            music.onlineData = "";
                            music.backgroundBlur = 0;
                            music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                            music.dateModified = cursor.getLong(cursor.getColumnIndex(dateModifiedColumn));
                            arrayList.add(music);
                        }
                    }
                }
                cursor.close();
            }
        }

        // Runs even when no new song was found. The returned count comes from querying the library
        // afterwards, not from this scan.
        musicLibrary.insertSongs(context, arrayList);
        ScanResult scanResult = new ScanResult();
        scanResult.count = (scanResult.musicList = musicLibrary.querySongs(1, context, "")).size();
        // favouriteCount takes the library's count field as it stands after that query.
        scanResult.favouriteCount = musicLibrary.count;
        scanResult.newMusicCount = arrayList.size();
        return scanResult;
    }

    /**
     * Writes every field of music to its row, and inserts the song through insertSongs when no row
     * matched. Exceptions from the update or the insert are caught here and not passed on, so the
     * caller cannot tell that a write failed.
     */
    public void updateMusic(Context context, Music music) {
        MusicLibrary musicLibrary = (MusicLibrary)this.store;
        musicLibrary.getClass();
        if (context != null && music != null) {
            SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", music.title);
            contentValues.put("album", music.album);
            contentValues.put("artist", music.artist);
            contentValues.put("favourite", Integer.valueOf(music.favourite));

            // online_history is always reset to 0 here, whatever music holds.
            contentValues.put("online_history", Integer.valueOf(0));
            contentValues.put("is_delete", Integer.valueOf(music.isDelete));
            contentValues.put("show_lyric", Integer.valueOf(music.showLyric));
            contentValues.put("show_artist", Integer.valueOf(music.showPortrait));
            contentValues.put("lyric_offset", Integer.valueOf(music.lyricOffset));
            contentValues.put("play_speed", music.playSpeed);

            // The pitch value is taken from onlineData.
            contentValues.put("play_pitch", music.onlineData);
            contentValues.put("background_blur", Integer.valueOf(music.backgroundBlur));
            contentValues.put("data", music.data);
            contentValues.put("duration", music.duration);
            contentValues.put("size", Long.valueOf(music.size));
            contentValues.put("date_added", Long.valueOf(music.dateAdded));
            contentValues.put("date_modified", Long.valueOf(music.dateModified));
            String id = music.musicId;
            // Same origin-id rule as in savePlayHistory: the id abcinsert2 updates row abc.
            String originId = id.contains("insert") ? id.substring(0, id.indexOf("insert")) : id;
            try {
                String[] whereArgs = {originId};
                int updated = database.update("music", contentValues, "_id = ?", whereArgs);
                // A count of 0 means no row had this id, so the song is inserted instead.
                if (updated <= 0) {
                    ArrayList arrayList = new ArrayList(1);
                    arrayList.add(music);
                    musicLibrary.insertSongs(context, arrayList);
                }
                music.toString();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Keeps the context, dialog, song and listener used by onValueChanged and applyPlayParamToAll.
     * The database methods cast store to MusicLibrary, which this constructor does not provide.
     */
    public MusicRepository(Context context, BrightnessDialog dialog, Music music, MusicListener task, int mode) {
        this.mode = mode;
        this.store = context;
        this.source = dialog;
        this.target = music;
        this.owner = task;
    }

}
