/*
 * Single entry point that forwards music, play-history and playlist operations to four DAO objects
 * it creates once. Most methods pass straight through. The exceptions: deleting a song also
 * deletes playlist detail rows with its id, deleting a playlist also deletes its detail rows, and
 * an empty play history falls back to the full music list.
 */
package com.cytevia.music.db;

import android.content.Context;

import com.cytevia.music.model.Music;
import com.cytevia.music.model.PlayHistory;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.model.ScanResult;

import java.util.HashMap;
import java.util.List;

public class MusicManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile MusicManager manager = null;

    public MusicDao mMusicDao;
    public PlayHistoryDao mPlayHistoryDao;
    public PlaylistDao mPlaylistDao;
    public PlaylistDetailsDao mPlaylistDetailsDao;

    /**
     * Checks once without the lock, then again inside it, so two racing first calls create only
     * one manager.
     */
    public static MusicManager getInstance(){
        if (manager == null){
            synchronized (MusicManager.class){
                if (manager == null){
                    manager = new MusicManager();
                }
            }
        }

        return manager;
    }

    public MusicManager(){
        mMusicDao = new MusicDao();
        mPlayHistoryDao = new PlayHistoryDao();
        mPlaylistDao = new PlaylistDao();
        mPlaylistDetailsDao = new PlaylistDetailsDao();
    }

    public ScanResult scanMusics(Context context){
        return mMusicDao.scanMusics(context);
    }

    /**
     * param is a favourite flag, folder, album or artist depending on type, and is ignored for
     * MUSIC.
     */
    public List queryMusic(Context context, String param, MusicStore$Type type){
        return mMusicDao.query(context, param,type);
    }
    public List queryArtist(Context context){
        return mMusicDao.queryArtist(context);
    }
    public List queryAlbum(Context context){
        return mMusicDao.queryAlbum(context);
    }
    public HashMap queryFolder(Context context){
        return mMusicDao.queryFolder(context);
    }

    public int saveMusic(Context context, Music music){
        return mMusicDao.insertOrReplace(context, music);
    }
    /**
     * Returns the size of the given list, including songs already stored and skipped.
     */
    public int saveMusic(Context context, List list){
        return mMusicDao.insertOrReplace(context, list);
    }

    /**
     * Returns the rows updated; when none match, the song is inserted instead but 0 is still
     * returned.
     */
    public int updateMusic(Context context, Music music){
        return mMusicDao.update(context,music);
    }

    public void deleteMusicById(Context context, String id){
        // Removes the music row and its cache entry, then the playlist detail rows with the same
        // id; nothing is returned, so callers cannot tell whether either delete matched.
        mMusicDao.deleteById(context,id);
        deleteMusicFromPlaylistByMusicId(context,id);
    }

    public PlayHistory queryPlayHistory(Context context){
        PlayHistory playHistory = mPlayHistoryDao.queryPlayHistory(context);

        // With no stored history, the whole library from a MUSIC query is used instead, which also
        // refreshes the DAO's musicMap.
        if (playHistory.musics.size() <= 0){
            playHistory.musics = mMusicDao.query(context, "", MusicStore$Type.MUSIC);
        }

        return playHistory;
    }

    public long savePlayHistory(Context context, List list){
        return mPlayHistoryDao.save(context, list);
    }

    public List loadAllPlaylists(Context context){
        return mPlaylistDao.loadAllPlaylist(context);
    }

    public List getAllPlaylists(Context context){
        return mPlaylistDao.getAllPlaylists(context);
    }

    public long createPlaylist(Context context, Playlist playlist){
        return mPlaylistDao.create(context, playlist);
    }

    public long updatePlaylist(Context context, Playlist playlist, String newName){
        return mPlaylistDao.update(context,playlist,newName);
    }

    public void deletePlaylist(Context context, Playlist playlist){
        mPlaylistDao.delete(context, playlist);
        // Detail rows are deleted by the playlist's id right after the playlist row itself.
        deletePlaylistDetailByPlaylistId(context, playlist.id);
    }

    public List queryPlaylistMusic(Context context, String playListId){
        return mPlaylistDetailsDao.queryPlaylistDetails(context,playListId);
    }

    public int insertSelectMusic(Context context, String playListId, Music music){
        return mPlaylistDetailsDao.insertOrReplace(context, playListId, music);
    }

    public int insertSelectMusics(Context context, String playListId , List musics){
        return mPlaylistDetailsDao.insertOrReplace(context, playListId, musics);
    }

    // 删除播放列表时删除对应的musics
    public void deletePlaylistDetailByPlaylistId(Context context, String playlistId){
        mPlaylistDetailsDao.deleteByPlaylistId(context, playlistId);
    }

    public int deleteMusicFromPlaylistByMusicId(Context context, String musicId) {
        return mPlaylistDetailsDao.deleteMusicFromPlaylistByMusicId(context, musicId);
    }
}
