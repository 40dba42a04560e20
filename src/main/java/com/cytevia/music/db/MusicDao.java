/*
 * Reads and writes song rows in the local music table and imports songs from the system media
 * store. Every query call clears the shared musicMap cache, refills it for MUSIC queries and
 * deletes rows whose local file is gone. Inserts and media-store reads check that cache to skip
 * ids already stored. scanMusics runs the whole import: read the media store, insert the new rows,
 * then reread the table. getFilterSelection builds the WHERE clause they share from the small-file
 * setting and the folders marked not to scan.
 */
package com.cytevia.music.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cytevia.greenmusic.R;
import com.cytevia.music.model.Album;
import com.cytevia.music.model.Artist;
import com.cytevia.music.model.Folder;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.ScanResult;
import com.cytevia.music.service.MusicScanner;
import com.cytevia.music.util.CustomFolderHelper;
import com.cytevia.music.util.MLog;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MusicDao {
    /**
     * Id-to-Music cache cleared by every query call and refilled only by MUSIC queries, including
     * rows flagged deleted; it decides which ids insertOrReplace and queryFromSystemMediaStore
     * skip.
     */
    public HashMap musicMap = new HashMap();
    /**
     * Count of non-deleted favourites from the last query whose cursor was not null; scanMusics
     * reports it.
     */
    public int favouriteCount;

    /**
     * 向数据库中插入或更新Music信息
     *
     * @return 插入的条数
     */
    public int insertOrReplace(Context context, Music music) {
        if (context == null || music == null) {
            return 0;
        }

        // Wraps the single song so the list version does the work, so this returns 1 for any
        // non-null song, even one that is skipped.
        List list = new ArrayList(1);
        list.add(music);
        return insertOrReplace(context, list);
    }

    /**
     * Inserts only songs whose id is not already returned by a fresh MUSIC query, so stored
     * favourites, lyric settings and deletion flags are not overwritten. All rows go in one
     * transaction through one reused statement. Returns list.size(), which also counts skipped
     * songs.
     */
    public int insertOrReplace(Context context, List list) {
        if (context == null || list == null || list.size() == 0) {
            return 0;
        }

        MLog.i("插入前先加载数据库中的音乐到musicMap，以便插入后还原音乐基本属性");
        // Refreshes musicMap first; rows that query leaves out (online history rows, rows in
        // unscanned folders) are not in the map and can be replaced.
        query(context, "", MusicStore$Type.MUSIC);
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        db.beginTransaction();
        // replace into表示如果存在相同id则更新条目
        SQLiteStatement stmt = db.compileStatement("replace into music" +
                "(_id,title,album,artist,favourite,folder,data,duration,size," +
                "show_lyric,show_artist,lyric_offset,date_added,date_modified,is_delete," +
                "online_history) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        for (Object o : list) {
            Music music = (Music) o;

            // Ids in the map are skipped entirely, so the replace only reaches rows the query did
            // not return.
            if ((Music) musicMap.get(music.id) != null) {
                continue;
            } else {
                stmt.bindString(1, music.id);
                stmt.bindString(2, getValidValue(music.title, ""));
                stmt.bindString(3, getValidValue(music.album, ""));
                stmt.bindString(4, getValidValue(music.artist, ""));
                stmt.bindLong(5, music.favourite);
                stmt.bindLong(10, music.showLyric);
                stmt.bindLong(11, music.showPortrait);
                stmt.bindLong(12, music.lyricOffset);
                stmt.bindLong(15, music.isDelete);
                stmt.bindLong(16, music.onlineHistory);

                // Songs without a folder get the same literal that queryFolder uses as its key for
                // paths without a slash.
                stmt.bindString(6, getValidValue(music.folder, "在线歌曲"));
                stmt.bindString(7, getValidValue(music.data, ""));
                stmt.bindString(8, getValidValue(music.duration, ""));
                stmt.bindLong(9, music.size);

                stmt.bindLong(13, music.dateAdded);
                stmt.bindLong(14, music.dateModified);

                stmt.execute();
                // Clears values before the statement is reused for the next song.
                stmt.clearBindings();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
        return list.size();
    }

    /**
     * Returns non-deleted, non-online-history songs that pass the base filter and the filter for
     * the given type. For FAVOURITE, param must be an integer string; for FOLDER, ALBUM and ARTIST
     * it is matched exactly; for MUSIC it is ignored. Side effects: musicMap is cleared and
     * refilled only for MUSIC, favouriteCount is recomputed, and rows whose absolute file path no
     * longer exists are deleted from the table.
     */
    public List query(Context context, String param, MusicStore$Type type) {
        List list = new ArrayList();
        if (context == null) {
            return list;
        }

        musicMap.clear();
        String[] projection = new String[]{
                "_id",
                "title",
                "data",
                "duration",
                "folder",
                "favourite",
                "album",
                "artist",
                "size",
                "online_history",
                "is_delete",
                "show_lyric",
                "show_artist",
                "lyric_offset",
                "date_added",
                "date_modified"
        };
        // all is true, so the small-file setting is ignored and the size condition is size >= 0;
        // unscanned folders are still excluded.
        StringBuilder select = new StringBuilder(getFilterSelection(context, false, true));

        switch (type) {
            case FAVOURITE:
                // Integer.valueOf throws NumberFormatException for a non-numeric param, such as an
                // empty string.
                select.append(" AND ").append("favourite").append(" = ").append(Integer.valueOf(param));
                break;
            case FOLDER:
                // Text params are placed inline after Utils.handleSingleQuote, not bound as
                // arguments.
                select.append(" AND ").append("folder").append(" = '").append(Utils.handleSingleQuote(param)).append("'");
                break;
            case ALBUM:
                select.append(" AND ").append("album").append(" = '").append(Utils.handleSingleQuote(param)).append("'");
                break;
            case ARTIST:
                select.append(" AND ").append("artist").append(" = '").append(Utils.handleSingleQuote(param)).append("'");
                break;
        }

        select.append(" AND ").append("online_history").append(" !=1 ");

        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        Cursor c = db.query("music", projection, select.toString(), null, null, null, null);

        if (c != null) {
            // Reset only when a cursor is returned; a null cursor leaves the previous count.
            favouriteCount = 0;
            while (c.moveToNext()) {
                Music music = new Music();
                music.id = c.getString(c.getColumnIndex("_id"));
                music.title = c.getString(c.getColumnIndex("title"));
                music.data = c.getString(c.getColumnIndex("data"));
                music.isDelete = c.getInt(c.getColumnIndex("is_delete"));
                // A row with no path is kept as an online song only when its id is shorter than 32
                // characters; longer ids are skipped and added to neither the list nor the map.
                if (TextUtils.isEmpty(music.data)) {
                    // 在线音乐
                    if (music.id.length() < 32) {
                        music.folder = context.getString(R.string.online_music);
                        music.online = true;
                    } else {
                        continue;
                    }

                } else {
                    // Absolute paths are checked on disk; any other non-empty data is treated as
                    // an online song.
                    if (music.data.startsWith("/")) {
                        File file = new File(music.data);
                        // 音乐已经被删除
                        if (!file.exists()) {
                            // A missing file deletes its row, which also removes it from musicMap,
                            // and the song is left out of the result.
                            deleteById(context, music.id);
                            continue;
                        } else {
                            // The folder is the path up to its last separator, e.g.
                            // /sdcard/Music/a.mp3 gives /sdcard/Music.
                            int pos = music.data.lastIndexOf(File.separator);
                            if (pos != -1) {
                                music.folder = music.data.substring(0, pos);
                            } else {
                                music.folder = "/";
                            }
                        }
                    } else {
                        music.folder = context.getString(R.string.online_music);
                        music.online = true;
                    }
                }
                music.artist = c.getString(c.getColumnIndex("artist"));
                music.album = c.getString(c.getColumnIndex("album"));
                music.favourite = c.getInt(c.getColumnIndex("favourite"));
                music.duration = c.getString(c.getColumnIndex("duration"));
                music.size = c.getLong(c.getColumnIndex("size"));
                // The where clause already excludes online_history 1, so the stored value is not
                // read.
                music.onlineHistory = 0;

                music.showLyric = c.getInt(c.getColumnIndex("show_lyric"));
                music.showPortrait = c.getInt(c.getColumnIndex("show_artist"));
                music.lyricOffset = c.getInt(c.getColumnIndex("lyric_offset"));
                music.dateAdded = c.getLong(c.getColumnIndex("date_added"));
                music.dateModified = c.getLong(c.getColumnIndex("date_modified"));

                // Deleted songs stay out of the result and the favourite count but still go into
                // musicMap below, so inserts do not bring them back.
                if (music.isDelete == 0) {
                    list.add(music);
                    if (music.favourite == 1) {
                        favouriteCount++;
                    }
                }

                if (type == MusicStore$Type.MUSIC) {
                    musicMap.put(music.id, music);
                }
            }
            c.close();
        }
        return list;
    }

    /**
     * Groups every row by artist with its row count, ignoring filters, deletion and online flags;
     * returns null for a null context or a null cursor.
     */
    public List queryArtist(Context context) {
        if (context == null) {
            return null;
        }

        String[] projection = new String[]{
                "artist",
                "count(artist) as count"
        };
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        Cursor c = db.query("music", projection, null, null, "artist", null, null);

        List list = null;
        if (c != null) {
            list = new ArrayList();
            while (c.moveToNext()) {
                Artist music = new Artist();
                music.name = c.getString(c.getColumnIndex("artist"));
                music.tracks = c.getInt(c.getColumnIndex("count"));
                list.add(music);
            }

            c.close();
        }
        return list;
    }

    /**
     * Same as queryArtist but grouped by album; track holds the row count.
     */
    public List queryAlbum(Context context) {
        if (context == null) {
            return null;
        }
        String[] projection = new String[]{
                "album",
                "count(album) as count"
        };
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        Cursor c = db.query("music", projection, null, null, "album", null, null);

        List list = null;
        if (c != null) {
            list = new ArrayList();
            while (c.moveToNext()) {
                Album album = new Album();
                album.album = c.getString(c.getColumnIndex("album"));
                album.track = c.getInt(c.getColumnIndex("count"));
                list.add(album);
            }
            c.close();
        }
        return list;
    }

    /**
     * Maps folderPath to a Folder with its song count, for rows that are neither online history
     * nor deleted and not under an unscanned folder, ordered by folder. Returns null for a null
     * context or a null cursor.
     */
    public HashMap queryFolder(Context context) {
        if (context == null) {
            return null;
        }

        String[] projection = new String[]{
                "folder",
                "count(folder) as count"
        };

        StringBuilder select = new StringBuilder();
        // 排除在线音乐
        select.append("online_history").append(" !=1 ");
        select.append(" AND ");
        select.append("is_delete").append(" !=1 ");

        Collection<Folder> folders = CustomFolderHelper.getCustomFolder(context).values();
        for (Folder customFolder : folders) {
            if (customFolder.unscan) {
                // Unscanned folders are excluded with a substring LIKE, so any path containing the
                // folder text is dropped.
                select.append(" AND data not like '%")
                        .append(Utils.handleSingleQuote(customFolder.folderPath))
                        .append("%'");
            }
        }

        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        Cursor c = db.query("music", projection, select.toString(),
                null, "folder",
                null, "folder");

        HashMap folderMap = null;

        if (c != null) {
            folderMap = new HashMap();
            while (c.moveToNext()) {
                Folder folder = new Folder();
                folder.folderPath = c.getString(c.getColumnIndex("folder"));
                if (TextUtils.isEmpty(folder.folderPath)) {
                    continue;
                }

                // A path with a slash is keyed by its full path and shown by its last segment,
                // e.g. /sdcard/Music gives Music; folders without a slash all collapse into one
                // online entry.
                if (folder.folderPath.lastIndexOf("/") != -1) {
                    folder.folder = folder.folderPath.substring(folder.folderPath.lastIndexOf("/") + 1);
                    folderMap.put(folder.folderPath, folder);
                } else {
                    folder.folderPath = "在线歌曲";
                    folder.folder = context.getString(R.string.online_music);
                    folderMap.put(folder.folderPath, folder);
                }

                // Set after put; the map holds this same object, so the count shows there. When
                // several slash-less folders collapse into one entry, the last one's count wins.
                folder.songs = c.getInt(c.getColumnIndex("count"));
            }
            c.close();
        }
        return folderMap;
    }

    /**
     * Ignores a null context or an empty id; musicMap changes only when a row was actually
     * deleted.
     */
    public void deleteById(Context context, String id) {
        if (context != null && !TextUtils.isEmpty(id)) {
            SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
            int count = db.delete("music", "_id = ?", new String[]{id});
            if (count > 0) {
                musicMap.remove(id);
            }
            MLog.d("delete music " + id + (count > 0 ? " success" : " failure"));
        }
    }

    /**
     * Writes every stored column except folder to the row with music.id. If no row matches, the
     * song is inserted through insertOrReplace, but the returned count stays 0; an exception is
     * logged and also leaves 0.
     */
    public int update(Context context, Music music) {
        SQLiteDatabase db = null;
        int count = 0;

        if (context != null && music != null) {
            db = MusicDatabaseHelper.getDatabase(context);
        } else {
            return count;
        }

        ContentValues values = new ContentValues();
        values.put("title", music.title);
        values.put("album", music.album);
        values.put("artist", music.artist);
        values.put("favourite", music.favourite);
        // Saving a song always clears its online history flag.
        values.put("online_history", 0);
        values.put("is_delete", music.isDelete);

        values.put("show_lyric", music.showLyric);
        values.put("show_artist", music.showPortrait);
        values.put("lyric_offset", music.lyricOffset);

        values.put("data", music.data);
        values.put("duration", music.duration);
        values.put("size", music.size);

        values.put("date_added", music.dateAdded);
        values.put("date_modified", music.dateModified);

        try {
            count = db.update("music", values, "_id = ?", new String[]{music.id});
            if (count <= 0) {
                insertOrReplace(context, music);
            }
            MLog.d("update " + music.toString() + (count > 0 ? " success" : " failure"));
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }

        return count;
    }

    /**
     * Returns defaultVal for a null or empty val, e.g. getValidValue("", "x") gives "x".
     */
    public final String getValidValue(String val,String defaultVal){
        return TextUtils.isEmpty(val) ? defaultVal : val;
    }

    /**
     * Reads the external audio store through getFilterSelection(context, true, false), so the
     * size, .aac/.ogg and unscanned-folder filters apply, sorted by artist key. A song is dropped
     * if its generated id is already in musicMap, it is smaller than MusicScanner.MINI_SIZE, or
     * its path is empty. Online, delete, lyric and portrait flags and the lyric offset start at 0.
     * musicMap is whatever the last MUSIC query left, so with no earlier query it is empty and
     * nothing is skipped here.
     */
    public List queryFromSystemMediaStore(Context context) {
        List<Music> list = new ArrayList<>();
        if (context == null) {
            return list;
        }

        String[] projection = new String[]{
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATE_MODIFIED,
        };

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(uri, projection, getFilterSelection(context, true, false),
                null, MediaStore.Audio.Media.ARTIST_KEY);

        if (c != null) {
            while (c.moveToNext()) {
                String data = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                String mid = MusicScanner.getMusicId(data);
                if (musicMap.containsKey(mid)) {
                    continue;
                }
                Music music = new Music();
                music.id = mid;
                music.data = data;
                music.size = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.SIZE));
                if (music.size < MusicScanner.MINI_SIZE) {
                    continue;
                }
                music.duration = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                music.title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                music.artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                music.album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                if (TextUtils.isEmpty(music.data)) {
                    continue;
                } else {

                    int pos = music.data.lastIndexOf(File.separator);
                    if (pos != -1) {
                        music.folder = music.data.substring(0, pos);
                    } else {
                        music.folder = "/";
                    }
                    music.onlineHistory = 0;
                    music.isDelete = 0;
                    music.showLyric = 0;
                    music.showPortrait = 0;
                    music.lyricOffset = 0;
                    music.dateAdded = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    music.dateModified = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                    list.add(music);
                }
            }
            c.close();
        }
        return list;
    }

    /**
     * 1.从media库中读取所有音乐数据
     * 2.遍历media查询的所有音乐数据，若存在于数据库中，则不在加入db，若不存在，将不存在的音乐信息直接插入db
     * 3.重新从数据库中读取所有的音乐
     */
    public ScanResult scanMusics(Context context) {
        // The media read runs before insertOrReplace: it skips ids in the current musicMap, and
        // insertOrReplace then queries again and skips ids already stored.
        List scanMs = queryFromSystemMediaStore(context);
        // 歌曲对比过程，在此就是我扫描的列表中遍历，如果这首歌曲没有添加到db中，就直接添加进去
        insertOrReplace(context, scanMs);

        ScanResult scanResult = new ScanResult();
        // 插入后重新查询音乐列表
        scanResult.musicList = query(context, "", MusicStore$Type.MUSIC);
        scanResult.count = scanResult.musicList.size();
        scanResult.favouriteCount = favouriteCount;
        // Counts media rows that were not in musicMap before the insert, not rows actually
        // written.
        scanResult.newMusicCount = scanMs.size();
        return scanResult;
    }

    /**
     * Builds a WHERE clause for either the media store (getFromMediaStore true, media column
     * names) or the music table. With all false and the small-file setting on, a size must exceed
     * 102400 bytes (100 × 1024); otherwise any size >= 0 passes. Media-store paths containing .aac
     * or .ogg are excluded. Each folder flagged unscan adds a path NOT LIKE '%folder%' clause.
     */
    public final String getFilterSelection(Context context, boolean getFromMediaStore, boolean all) {

        StringBuilder selection = new StringBuilder();

        String sizeKey = getFromMediaStore ? MediaStore.Audio.Media.SIZE : "size";
        String pathKey = getFromMediaStore ? MediaStore.Audio.Media.DATA : "data";

        // 按设置过滤100kb及以下的文件
        if (!all && SettingPreferences.isScanSmallMusic(context)) {
            selection.append(sizeKey).append(" > ").append(102400);
        } else {
            selection.append(sizeKey).append(" >= ").append(0);
        }

        // 过滤aac、ogg格式音乐
        // false 表示来自db
        if (getFromMediaStore) {
            selection.append(" AND ").append(pathKey).append(" not like '%.aac%'");
        }
        if (getFromMediaStore) {
            selection.append(" AND ").append(pathKey).append(" not like '%.ogg%'");
        }
        // 过滤不扫描的文件夹
        Collection<Folder> folders = CustomFolderHelper.getCustomFolder(context).values();
        for (Folder customFolder : folders) {
            if (customFolder.unscan) {
                selection.append(" AND ")
                        .append(pathKey)
                        .append(" not like '%")
                        .append(Utils.handleSingleQuote(customFolder.folderPath))
                        .append("%'");
            }
        }
        return selection.toString();
    }

}
