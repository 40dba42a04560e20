/*
 * Keeps the music table in the app's SQLite database in step with the device's audio files, and
 * serves filtered reads of it. When query runs with the MUSIC type it reloads the shared musicMap
 * cache. insertOrReplace and queryFromSystemMediaStore read that cache to skip songs already
 * stored, so a MUSIC query must run before them. insertOrReplace runs that query itself, and
 * scanMusics runs it before reading the media store. scanMusics chains query, media-store read,
 * insert and a final query into one ScanResult. getFilterSelection builds the size and
 * excluded-folder conditions shared by the database and media-store queries, and adds format
 * exclusions for the media store only.
 */
package com.cytevia.greenmusic.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cytevia.greenmusic.model.Album;
import com.cytevia.greenmusic.model.Artist;
import com.cytevia.greenmusic.model.Folder;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.model.ScanResult;
import com.cytevia.greenmusic.service.MusicScanner;
import com.cytevia.greenmusic.util.CustomFolderHelper;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDao {

    /**
     * Songs from the last MUSIC-type query, keyed by id. Every query call clears it first, and
     * other types leave it empty. insertOrReplace and queryFromSystemMediaStore use it to skip ids
     * already stored, and deleteById removes entries for deleted rows.
     */
    public final HashMap<String, Music> musicMap;
    /**
     * Number of songs with favourite == 1 among those returned by the most recent query call,
     * whatever its type.
     */
    public int favouriteCount;

    /**
     * Constructor
     */
    public MusicDao() {
        musicMap = new HashMap<>();
    }

    /**
     * 插入一首音乐信息
     *
     * @param context context
     * @param music   一首音乐
     * @return 插入的数量
     */
    public int insertOrReplace(Context context, Music music) {
        // Wraps the song in a one-element list so it goes through the same skip rules and
        // transaction as a batch; the result is therefore 1 even when the song is skipped.
        if (context == null || music == null) {
            return 0;
        }

        List<Music> insertList = new ArrayList<>(1);
        insertList.add(music);

        return insertOrReplace(context, insertList);
    }

    /**
     * 插入音乐数据列表
     *
     * @param context context
     * @return 插入的数量
     */
    public int insertOrReplace(Context context, List<Music> musics) {
        // Returns 0 for a null or empty list; otherwise the result is the list size, which also
        // counts entries skipped below.
        if (context == null || musics == null || musics.isEmpty()) {
            return 0;
        }
        MLog.i("插入前先加载数据库中的音乐到musicMap，以便插入后还原音乐基本属性");
        // Reloads musicMap so ids already visible through query are skipped. Rows that query hides
        // (is_delete 1, online history, missing file, excluded folder) are not in the map, so a
        // song with such an id overwrites its old row through replace.
        query(context, "", MusicStore.Type.MUSIC);
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        db.beginTransaction();
        SQLiteStatement stat = null;
        try {
        // replace into removes any existing row with the same _id primary key and inserts the new
        // one, so every column is written from the Music object.
        stat = db
                .compileStatement("replace into music(_id,title,album,artist,favourite,folder,data,duration,size,show_lyric,show_artist,lyric_offset," +
                        "date_added,date_modified,is_delete,online_history,play_speed,play_pitch,background_blur) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        for (Music music : musics) {
            // Ids containing "insert" are never stored here; update strips that marker before
            // matching rows.
            if (music.id.contains("insert") || musicMap.get(music.id) != null) {
                continue;
            }

            // Bind positions follow the column list above, not the order of these calls: 10 is
            // show_lyric and 15 is is_delete. bindString rejects null, so text fields pass through
            // getValidValue; playSpeed and playPitch are bound as they are and must be non-null.
            stat.bindString(1, music.id);
            stat.bindString(2, getValidValue(music.title, ""));
            stat.bindString(3, getValidValue(music.album, ""));
            stat.bindString(4, getValidValue(music.artist, ""));
            stat.bindLong(5, music.favourite);
            stat.bindLong(10, music.showLyric);
            stat.bindLong(11, music.showPortrait);
            stat.bindLong(12, music.lyricOffset);
            stat.bindLong(15, music.isDelete);
            stat.bindLong(16, music.onlineHistory);
            stat.bindString(17, music.playSpeed);
            stat.bindString(18, music.playPitch);
            stat.bindLong(19, music.backgroundBlur);

            stat.bindString(6, getValidValue(music.folder, ""));
            stat.bindString(7, getValidValue(music.data, ""));
            stat.bindString(8, getValidValue(music.duration, ""));

            stat.bindLong(9, music.size);
            stat.bindLong(13, music.dateAdded);
            stat.bindLong(14, music.dateModified);

            stat.execute();
            // clearBindings resets all parameters so values from this song cannot carry into the
            // next.
            stat.clearBindings();
        }

        // Without this call endTransaction rolls back every row written in this batch, which is
        // what happens if any bind or execute throws.
        db.setTransactionSuccessful();
        } finally {
            if (stat != null) {
                stat.close();
            }
            // Runs even on failure, so the shared connection is not left inside an open
            // transaction; it commits only if setTransactionSuccessful ran.
            db.endTransaction();
        }

        return musics.size();
    }

    /**
     * 查询音乐信息
     *
     * @param selection ：查询条件
     * @param musicType :  查询的项目
     */
    public List<Music> query(Context context, String selection, MusicStore.Type musicType) {
        List<Music> musics = new ArrayList<>();
        // Returns an empty list for a null context without touching musicMap.
        if (context == null) {
            return musics;
        }

        // Cleared before querying, so after a non-MUSIC call the map stays empty until the next
        // MUSIC query.
        musicMap.clear();

        String[] projection = new String[]{"_id", "title", "data", "duration", "folder", "favourite", "album", "artist", "size", "online_history",
                "is_delete", "show_lyric", "show_artist", "lyric_offset", "play_speed", "play_pitch", "background_blur"
                , "date_added", "date_modified"};
        // With query true the size condition is always size >= 0 and no format exclusions are
        // added; only folders marked unscan are filtered out here.
        StringBuilder sb = new StringBuilder(getFilterSelection(context, false, true));


        // MUSIC adds no column condition. ALBUM, ARTIST and FOLDER compare text with the selection
        // after Utils.handleSingleQuote. FAVOURITE parses it with Integer.valueOf, which throws
        // NumberFormatException for non-numeric text such as an empty string.
        switch (musicType) {
            case ALBUM:
                sb.append(" AND ").append("album").append(" = '").append(Utils.handleSingleQuote(selection)).append("'");
                break;
            case ARTIST:
                sb.append(" AND ").append("artist").append(" = '").append(Utils.handleSingleQuote(selection)).append("'");
                break;
            case FOLDER:
                sb.append(" AND ").append("folder").append(" = '").append(Utils.handleSingleQuote(selection)).append("'");
                break;
            case FAVOURITE:
                sb.append(" AND ").append("favourite").append(" = ").append(Integer.valueOf(selection));
                break;
        }

        // In SQL a NULL online_history also fails != 1, so such rows are dropped as well.
        sb.append(" AND ").append("online_history").append(" !=1 ");     //不显示在线播放记录

        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        Cursor cursor = db.query("music", projection, sb.toString(), null, null, null, null);

        favouriteCount = 0;

        Music music;
        while (cursor.moveToNext()) {
            music = new Music();
            // Rows are filtered in code as well: ids containing "insert", rows marked deleted, and
            // rows whose data path is empty or no longer exists on disk are skipped and are not
            // counted as favourites.
            music.id = cursor.getString(cursor.getColumnIndex("_id"));
            if (music.id.contains("insert")) {
                continue;
            }

            music.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
            if (music.isDelete == 1) {
                continue;
            }

            music.title = cursor.getString(cursor.getColumnIndex("title"));

            music.data = cursor.getString(cursor.getColumnIndex("data"));
            if (TextUtils.isEmpty(music.data)) {
                continue;
            }
            if (!new File(music.data).exists()) {
                continue;
            }

            // The folder is derived from the file path rather than read from the folder column,
            // e.g. /sdcard/Music/a.mp3 gives /sdcard/Music; a path with no separator gives "/".
            int index = music.data.lastIndexOf(File.separator);
            if (index != -1) {
                music.folder = music.data.substring(0, index);
            } else {
                music.folder = "/";
            }

            music.artist = cursor.getString(cursor.getColumnIndex("artist"));
            music.album = cursor.getString(cursor.getColumnIndex("album"));
            music.favourite = cursor.getInt(cursor.getColumnIndex("favourite"));
            music.duration = cursor.getString(cursor.getColumnIndex("duration"));
            music.size = cursor.getLong(cursor.getColumnIndex("size"));
            // Songs returned here never have the online-history flag set, since the where clause
            // above excludes it, so the flag is set to 0 instead of read.
            music.onlineHistory = 0;
            music.showLyric = cursor.getInt(cursor.getColumnIndex("show_lyric"));
            music.showPortrait = cursor.getInt(cursor.getColumnIndex("show_artist"));
            music.lyricOffset = cursor.getInt(cursor.getColumnIndex("lyric_offset"));
            music.playSpeed = cursor.getString(cursor.getColumnIndex("play_speed"));
            music.playPitch = cursor.getString(cursor.getColumnIndex("play_pitch"));
            music.backgroundBlur = cursor.getInt(cursor.getColumnIndex("background_blur"));
            music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
            music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));

            musics.add(music);

            if (music.favourite == 1) {
                favouriteCount++;
            }

            // Only the full-library query fills musicMap, so the map reflects all stored, visible
            // songs rather than one album or folder.
            if (musicType == MusicStore.Type.MUSIC) {
                musicMap.put(music.id, music);
            }
        }
        cursor.close();

        return musics;
    }

    /**
     * 查询歌手分组信息
     * <p>
     * SELECT  artist, COUNT(artist) as count FROM music GROUP BY  artist
     */
    public List<Artist> queryArtist(Context context) {
        // Returns null rather than an empty list when context is null, unlike query.
        if (context == null) {
            return null;
        }

        String[] columns = new String[]{"artist", "count(artist) as count"};
        String groupBy = "artist";


        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        // No where clause: deleted rows, online history rows and songs whose files are gone are
        // all counted. COUNT(artist) skips NULL, so the group of songs with no artist gets count
        // 0.
        Cursor cursor = db.query("music", columns, null, null, groupBy, null, null);

        List<Artist> artists = new ArrayList<>();
        Artist artist;
        while (cursor.moveToNext()) {
            artist = new Artist();
            artist.name = cursor.getString(cursor.getColumnIndex("artist"));
            artist.tracks = cursor.getInt(cursor.getColumnIndex("count"));
            artists.add(artist);
        }
        cursor.close();
        return artists;
    }

    /**
     * 查询专辑分组信息
     * <p>
     * SELECT  album, COUNT(album) as count FROM music GROUP BY  album
     */
    public List<Album> queryAlbum(Context context) {
        if (context == null) {
            return null;
        }

        String[] columns = new String[]{"album", "count(album) as count"};
        String groupBy = "album";

        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        // Same grouping as queryArtist on the album column, with the same unfiltered counting and
        // count 0 for a NULL album group.
        Cursor cursor = db.query("music", columns, null, null, groupBy, null, null);

        List<Album> albums = new ArrayList<>();
        Album album;
        while (cursor.moveToNext()) {
            album = new Album();
            album.album = cursor.getString(cursor.getColumnIndex("album"));
            album.track = cursor.getInt(cursor.getColumnIndex("count"));
            albums.add(album);
        }
        cursor.close();
        return albums;
    }

    /**
     * 查询文件夹分组信息
     * <p>
     * SELECT  folder, COUNT(folder) as count FROM music group by folder
     */
    public HashMap<String, Folder> queryFolder(Context context) {
        if (context == null) {
            return null;
        }

        String[] columns = new String[]{"folder", "count(folder) as count"};
        StringBuilder sb = new StringBuilder();

        sb.append("online_history").append(" !=1 ");        //不显示在线播放记录
        sb.append(" AND ").append("is_delete").append(" !=1 ");        //不显示已删除的音乐

        // Folders marked unscan are excluded by substring match on the file path, so /sdcard/Rec
        // also hides songs under /sdcard/Records.
        Map<String, Folder> customFolder = CustomFolderHelper.getCustomFolder(context);
        for (Folder folder : customFolder.values()) {
            if (folder.unscan) {
                sb.append(" AND data not like '%").append(Utils.handleSingleQuote(folder.folderPath)).append("%'");
            }
        }

        String groupBy = "folder";

        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        // Groups on the stored folder column, sorted by it, unlike query, which derives the folder
        // from data.
        Cursor cursor = db.query("music", columns, sb.toString(), null, groupBy, null, "folder");

        Folder folder;
        HashMap<String, Folder> folders = new HashMap<>();
        while (cursor.moveToNext()) {
            folder = new Folder();
            folder.folderPath = cursor.getString(cursor.getColumnIndex("folder"));
            // Paths that are empty or have no '/' are skipped; the display name is the last
            // segment, e.g. /sdcard/Music gives Music.
            if (TextUtils.isEmpty(folder.folderPath) || folder.folderPath.lastIndexOf("/") == -1) {
                continue;
            }
            folder.folder = folder.folderPath.substring(folder.folderPath.lastIndexOf("/") + 1);

            // Keys are the full folder path. The map holds the same object, so setting songs after
            // put still reaches the returned entry.
            folders.put(folder.folderPath, folder);

            folder.songs = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return folders;
    }

    /**
     * delete the music of id
     *
     * @param context
     * @param musicId
     */
    public void deleteById(Context context, String musicId) {
        if (context == null || TextUtils.isEmpty(musicId)) {
            return;
        }
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        // Only this table is changed; the cache entry is removed only when a row was actually
        // deleted.
        int rows = db.delete("music", "_id = ?", new String[]{musicId});
        if (rows > 0) {
            musicMap.remove(musicId);
        }
        MLog.d("delete music " + musicId + (rows > 0 ? " success" : " failure"));
    }

    /**
     * update single music
     *
     * @param context
     * @param music
     */
    public int update(Context context, Music music) {
        if (context == null || music == null) {
            return 0;
        }
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("title", music.title);
        values.put("album", music.album);
        values.put("artist", music.artist);
        values.put("favourite", music.favourite);
        values.put("online_history", 0);        //更新的音乐必为非在线歌曲
        values.put("is_delete", music.isDelete);
        values.put("show_lyric", music.showLyric);
        values.put("show_artist", music.showPortrait);
        values.put("lyric_offset", music.lyricOffset);
        values.put("play_speed", music.playSpeed);
        values.put("play_pitch", music.playPitch);
        values.put("background_blur", music.backgroundBlur);

        // folder is not among these values, so a changed data path leaves the stored folder column
        // as it was. query derives the folder from data, but queryFolder groups on the stored
        // column.
        values.put("data", music.data);
        values.put("duration", music.duration);
        values.put("size", music.size);
        values.put("date_added", music.dateAdded);
        values.put("date_modified", music.dateModified);

        // An id carrying the "insert" marker is matched by the part before it, e.g. 123insert4
        // updates row 123.
        String id = music.id;
        if (id.contains("insert")) {
            id = id.substring(0, id.indexOf("insert"));
        }
        int rows = 0;
        try {
            rows = db.update("music", values, "_id = ?", new String[]{id});
            // When no row matched, the song is inserted instead under its original id. That insert
            // is skipped if the id still contains "insert" or is already in musicMap, and the
            // return value stays 0 in this case.
            if (rows <= 0) {
                insertOrReplace(context, music);
            }
            MLog.d("update " + music + (rows > 0 ? " success" : " failure"));
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return rows;
    }

    /**
     * 从系统媒体库获取音乐
     *
     * @param context
     * @return
     */
    public List<Music> queryFromSystemMediaStore(Context context) {
        List<Music> musics = new ArrayList<>();
        if (context == null) {
            return musics;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio
                .Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED};
        Uri externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // With mediaStore true and query false the condition uses MediaStore column names and
        // drops .aac and .ogg paths. It also requires size > 102400 when
        // SettingPreferences.isScanSmallMusic returns true.
        String selection = getFilterSelection(context, true, false);

        String sortOrder = MediaStore.Audio.Media.ARTIST_KEY;
        // The resolver can return null; that yields an empty list.
        Cursor cursor = contentResolver.query(externalUri, projection, selection, null, sortOrder);
        if (cursor == null) {
            return musics;
        }

        Music music;
        while (cursor.moveToNext()) {
            String musicData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));  //文件路径

            String id = MusicScanner.getMusicId(musicData);
            // Relies on musicMap from a prior MUSIC query; songs already stored and visible are
            // not returned, so the list holds only songs new to the table.
            if (musicMap.containsKey(id)) {
                continue;
            }

            music = new Music();
            music.id = id;
            music.data = musicData;

            music.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            // Second size filter against MusicScanner.MINI_SIZE, applied to every row regardless
            // of the setting.
            if (music.size < MusicScanner.MINI_SIZE) {
                continue;
            }
            music.duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            music.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            music.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));


            if (TextUtils.isEmpty(musicData)) {
                continue;
            }

            if (!new File(musicData).exists()) {
                continue;
            }

            int index = musicData.lastIndexOf(File.separator);
            if (index != -1) {
                music.folder = musicData.substring(0, index);
            } else {
                music.folder = "/";
            }
            // New songs start with default playback settings: speed and pitch "1", no lyric or
            // artist display, no offset, no blur.
            music.onlineHistory = 0;
            music.isDelete = 0;
            music.showLyric = 0;
            music.showPortrait = 0;
            music.lyricOffset = 0;
            music.playSpeed = "1";
            music.playPitch = "1";
            music.backgroundBlur = 0;
            // Read by literal names, which match the MediaStore DATE_ADDED and DATE_MODIFIED
            // columns in the projection.
            music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
            music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
            musics.add(music);
        }
        cursor.close();
        return musics;
    }

    /**
     * 扫描音乐
     *
     * @param context
     * @return
     */
    public ScanResult scanMusics(Context context) {
        // Primes musicMap so the media store read returns only songs not yet stored;
        // insertOrReplace reloads it again before writing.
        query(context, "", MusicStore.Type.MUSIC);
        List<Music> scanList = queryFromSystemMediaStore(context);
        insertOrReplace(context, scanList);

        ScanResult scanResult = new ScanResult();

        // A final query returns the refreshed library and recomputes favouriteCount for the
        // result.
        scanResult.musicList = query(context, "", MusicStore.Type.MUSIC);

        scanResult.count = scanResult.musicList.size();
        scanResult.favouriteCount = favouriteCount;
        // Counts media store songs that were not in musicMap, including any that insertOrReplace
        // then skipped.
        scanResult.newMusicCount = scanList.size();

        return scanResult;
    }

    /**
     * Returns defaultValue for null or empty input, e.g. getValidValue(null, "") gives "".
     */
    public final String getValidValue(String srcValue, String defaultValue) {
        return TextUtils.isEmpty(srcValue) ? defaultValue : srcValue;
    }

    /**
     * Builds a where clause; mediaStore picks MediaStore column names over the table's, and query
     * true forces size >= 0. With mediaStore true, query false, the small-music setting on and one
     * unscan folder /sdcard/Rec, the result reads: size > 102400 AND data not like '%.aac%' AND
     * data not like '%.ogg%' AND data not like '%/sdcard/Rec%'. Here size and data stand for
     * MediaStore's own column names.
     */
    public final String getFilterSelection(Context context, boolean mediaStore, boolean query) {
        String sizeStr = mediaStore ? MediaStore.Audio.Media.SIZE : "size";
        String dataStr = mediaStore ? MediaStore.Audio.Media.DATA : "data";

        StringBuilder sb = new StringBuilder();
        if (!query && SettingPreferences.isScanSmallMusic(context)) {
            sb.append(sizeStr).append(" > ").append(102400);
        } else {
            sb.append(sizeStr).append(" >= 0");
        }

        //过滤aac格式的文件
        if (mediaStore) {
            // A substring match, so any path containing .aac anywhere is excluded, not only files
            // with that extension; the .ogg test below works the same way.
            sb.append(" AND ").append(dataStr).append(" not like '%.aac%'");
        }

        //过滤ogg格式的文件
        if (mediaStore) {
            sb.append(" AND ").append(dataStr).append(" not like '%.ogg%'");
        }

        //过滤选择的文件夹
        Map<String, Folder> customFolder = CustomFolderHelper.getCustomFolder(context);
        for (Folder folder : customFolder.values()) {
            if (folder.unscan) {
                sb.append(" AND ").append(dataStr).append(" not like '%").append(Utils.handleSingleQuote(folder.folderPath)).append("%'");
            }
        }

        return sb.toString();
    }
}
