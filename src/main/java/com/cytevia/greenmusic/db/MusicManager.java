/*
 * Single entry point for stored music, play history and playlists, each call delegating to one of
 * four DAOs created with the manager. getInstance builds one shared instance lazily with
 * double-checked locking, so MusicDao's musicMap and favouriteCount are shared by all callers.
 * Some calls combine DAOs. Deleting a song also calls the playlist-details removal for its id, and
 * deleting a playlist also removes its entries. An empty play history falls back to the full
 * library.
 */
package com.cytevia.greenmusic.db;

import android.content.Context;

import com.cytevia.greenmusic.model.Album;
import com.cytevia.greenmusic.model.Artist;
import com.cytevia.greenmusic.model.Folder;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.model.PlayHistory;
import com.cytevia.greenmusic.model.Playlist;
import com.cytevia.greenmusic.model.ScanResult;

import java.util.HashMap;
import java.util.List;

/**
 * 数据模块对外接口
 */

public class MusicManager {
    public MusicDao mMusicDao;
    public PlayHistoryDao mPlayHistoryDao;
    public PlaylistDao mPlaylistDao;
    public PlaylistDetailsDao mPlaylistDetailsDao;

    /**
     * volatile is needed for the double-checked locking below, so no thread sees a partly built
     * manager.
     */
    public volatile static MusicManager manager;

    public MusicManager() {
        if (mMusicDao == null) {
            mMusicDao = new MusicDao();
        }

        if (mPlayHistoryDao == null) {
            mPlayHistoryDao = new PlayHistoryDao();
        }

        if (mPlaylistDao == null) {
            mPlaylistDao = new PlaylistDao();
        }

        if (mPlaylistDetailsDao == null) {
            mPlaylistDetailsDao = new PlaylistDetailsDao();
        }
    }

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from creating two managers.
     */
    public static MusicManager getInstance() {
        if (manager == null) {
            synchronized (MusicManager.class) {
                if (manager == null) {
                    manager = new MusicManager();
                }
            }
        }

        return manager;
    }


    /**************************************************************************************************************************
     ************************************************MUSIC***********************************************************************
     **************************************************************************************************************************/
    //扫描音乐
    public ScanResult scanMusics(Context context) {
        // Returns the refreshed library and counts; also reloads MusicDao's shared musicMap.
        return mMusicDao.scanMusics(context);
    }

    //查询音乐
    public List<Music> queryMusic(Context context, String selection, MusicStore.Type musicType) {
        // Each call replaces MusicDao's favouriteCount and clears its musicMap, which only the
        // MUSIC type refills; the next scan or insert reads that map.
        return mMusicDao.query(context, selection, musicType);
    }

    //查询歌手分组
    public List<Artist> queryArtist(Context context) {
        return mMusicDao.queryArtist(context);
    }

    //查询专辑分组
    public List<Album> queryAlbum(Context context) {
        return mMusicDao.queryAlbum(context);
    }

    //查询文件夹分组
    public HashMap<String, Folder> queryFolder(Context context) {
        return mMusicDao.queryFolder(context);
    }

    //插入单条音乐
    public int saveMusic(Context context, Music music) {
        return mMusicDao.insertOrReplace(context, music);
    }

    //插入音乐列表
    public int saveMusic(Context context, List<Music> musics) {
        // Returns the list size, not the number of rows written, as MusicDao.insertOrReplace does.
        return mMusicDao.insertOrReplace(context, musics);
    }

    //更新音乐
    public int updateMusic(Context context, Music music) {
        // Falls back to inserting when no row matches, but still returns 0 in that case.
        return mMusicDao.update(context, music);
    }

    //删除一首音乐
    public void deleteMusicById(Context context, String musicId) {
        // The playlist cleanup runs even if no music row was deleted, so entries for the id are
        // still passed to deletion.
        mMusicDao.deleteById(context, musicId);

        //同时删除该歌曲在所有歌单的信息
        deleteMusicFromPlaylistByMusicId(context, musicId);
    }


    /**************************************************************************************************************************
     ************************************************PlayHistory***********************************************************************
     **************************************************************************************************************************/
    //查询最近播放记录
    public PlayHistory queryPlayHistory(Context context) {
        PlayHistory playHistory = mPlayHistoryDao.queryPlayHistory(context);
        // An empty history is replaced with the whole visible library from a MUSIC query, which
        // also refreshes musicMap. The history DAO's result and its musics list must be non-null.
        if (playHistory.musics.isEmpty()) {
            playHistory.musics = mMusicDao.query(context, "", MusicStore.Type.MUSIC);
        }

        return playHistory;
    }

    //保存播放记录
    public long savePlayHistory(Context context, List<Music> musics) {
        return mPlayHistoryDao.save(context, musics);
    }


    /**************************************************************************************************************************
     ************************************************Playlist***********************************************************************
     **************************************************************************************************************************/
    //获取所有的歌单
    public List<Playlist> loadAllPlaylists(Context context) {
        return mPlaylistDao.loadAllPlaylist(context);
    }

    //获取所有的歌单
    public List<Playlist> getAllPlaylists(Context context) {
        return mPlaylistDao.getAllPlaylists(context);
    }

    //创建歌单
    public long createPlaylist(Context context, Playlist data) {
        return mPlaylistDao.create(context, data);
    }

    //更新歌单
    public long updatePlaylist(Context context, Playlist data, String id) {
        return mPlaylistDao.update(context, data, id);
    }

    //删除歌单
    public void deletePlaylist(Context context, Playlist data) {
        // data must not be null, since its id is read for the follow-up removal of the playlist's
        // entries.
        mPlaylistDao.delete(context, data);

        //同时删除该歌单中的音乐
        deletePlaylistDetailByPlaylistId(context, data.id);
    }


    /**************************************************************************************************************************
     ************************************************PlaylistDetails***********************************************************************
     **************************************************************************************************************************/
    //查询歌单的音乐
    public List<Music> queryPlaylistMusic(Context context, String playlistId) {
        return mPlaylistDetailsDao.queryPlaylistDetails(context, playlistId);
    }

    //插入一首歌曲到歌单
    public int insertSelectMusic(Context context, String playlistId, Music music) {
        return mPlaylistDetailsDao.insertOrReplace(context, playlistId, music);
    }

    //插入多首歌曲到歌单
    public int insertSelectMusics(Context context, String playlistId, List<Music> musics) {
        return mPlaylistDetailsDao.insertOrReplace(context, playlistId, musics);
    }

    //删除歌单
    public void deletePlaylistDetailByPlaylistId(Context context, String playlistId) {
        // Removes the entries of one playlist; deletePlaylist calls it after removing the playlist
        // row.
        mPlaylistDetailsDao.deleteByPlaylistId(context, playlistId);
    }

    public int deleteMusicFromPlaylistByMusicId(Context context, String musicId) {
        // Called by deleteMusicById after the music row is deleted; returns the details DAO's
        // result unchanged.
        return mPlaylistDetailsDao.deleteMusicFromPlaylistByMusicId(context, musicId);
    }
}
