/*
 * Bound service that relays the local player's state to a connected bridge peer. onCreate connects
 * a PlaybackClient and creates a SessionManager and a MusicBridgeServer, whose interface onBind
 * returns. Each push method turns one piece of player state into an S2C message and sends it
 * through server.notice, and none of them sends anything while the server is not connected.
 * syncAll calls all six pushes in turn to send a full snapshot. onDestroy removes a listener and
 * disconnects the player.
 */
package com.cytevia.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.torlarex.dudu.commonBridge.warp.DuduBridgeRunException;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicInfo;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicLrc;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicMode;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicProgress;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicState;

import app.task.DelayedTask;

import app.listener.PlayerCallbacks;

import app.ui.CallbackDispatcher;

import app.playback.control.PlaybackClient;

import app.model.Folder;
import app.model.Music;

import app.playback.MusicBridgeServer;

import f.SessionManager;

public class GeenMusicDuduPlayerService extends Service {

    public MusicBridgeServer server;

    public SessionManager sessionManager;

    public PlaybackClient player;

    public boolean paused;

    public final CallbackDispatcher playerListener = new CallbackDispatcher(14, this);

    public static final int DEFAULT_ID = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new PlaybackClient(this);
        player.connect(playerListener);
        sessionManager = new SessionManager(this);
        server = new MusicBridgeServer(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return server.getInterface();
    }

    /**
     * <p> 把内存中的数据推送到嘟嘟端，这里包括了音乐信息、当前控制状态等等
     */
    public static void syncAll(GeenMusicDuduPlayerService service) {
        // The current song may be null; pushMusicInfo then sends nothing, and pushCover receives
        // null, which also sends nothing.
        Music music = service.player.getCurrentSong();

        service.pushMusicInfo(music);
        service.pushProgress(service.player.getPosition(), service.player.getDuration());
        // player.getProgress() is passed as the state code, so the bridge is told the player is
        // running only when that value equals 4.
        service.pushState(service.player.getProgress());
        service.pushLyric(service.player.getPlaylistInfo());
        // pushCover only checks that this string is non-empty, so a song with an empty artist
        // sends no cover.
        service.pushCover(music != null ? music.artist : null);
        service.pushMode(service.player.getPlayMode());
    }

    /**
     * 推送当前歌曲的封面
     *
     * @param album 为空时不推送
     */
    public final void pushCover(String album) {
        if(!server.isConnected()){
            return;
        }

        try {
            // The cover work runs on a new thread through a DelayedTask for the current song, so
            // this method returns before anything is sent.
            if (!TextUtils.isEmpty(album)) {
                Music music = player.getCurrentSong();
                if (music == null) return;
                new Thread(new DelayedTask(this, 4, music)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送歌词到嘟嘟端
     *
     * @param lyric 歌词
     */
    public final void pushLyric(Folder lyric) {
        Music music = player.getCurrentSong();
        // Both a current song and a lyric Folder are required; the message carries the song's
        // title and artist, with the folder's coverPath as the lyric text.
        if(music == null || lyric == null){
            return;
        }

        try {
            if(!server.isConnected())return;
            S2CMusicLrc lrc = new S2CMusicLrc()
                    .setTitle(music.title)
                    .setZuozhe(music.artist)
                    .setLrc(lyric.coverPath);
            server.notice(lrc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送歌曲信息到嘟嘟端
     *
     * @param music 歌曲信息
     */
    public final void pushMusicInfo(Music music) {
        if(music == null){
            return;
        }

        // An empty duration is replaced with "0" on the Music object itself, so the parse below
        // gets a number and later readers of that object also see "0".
        if (TextUtils.isEmpty(music.duration)) {
            music.duration = "0";
        }
        try {
            if(!server.isConnected())return;

            S2CMusicInfo info = new S2CMusicInfo()
                    .setTitle(music.title)
                    .setZuozhe(music.artist)
                    .setTotal(Integer.parseInt(music.duration));

            server.notice(info);
        } catch (DuduBridgeRunException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将播放器播放模式推送到嘟嘟端
     *
     * @param pattern 播放模式
     */
    public final void pushMode(int pattern) {
        try {
            if(!server.isConnected())return;

            // Player mode 1 maps to 101 and mode 3 to 102; any other value, such as 0 or 2, keeps
            // 100.
            int mode = 100;
            switch (pattern) {
                case 1:
                    mode = 101;
                    break;
                case 3:
                    mode = 102;
                    break;
                default:
                    break;
            }
            S2CMusicMode musicMode = new S2CMusicMode().setModel(mode);
            server.notice(musicMode);
        } catch (DuduBridgeRunException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将播放状态推送到嘟嘟端
     *
     * @param state 播放状态
     */
    public final void pushState(int state) {
        try {
            if(!server.isConnected())return;

            // Only state 4 is sent with run true; every other state is sent with run false.
            boolean run = state == 4;
            S2CMusicState stateD = new S2CMusicState().setRun(run);
            server.notice(stateD);
        } catch (DuduBridgeRunException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将播放进度推送到嘟嘟端
     *
     * @param progress 进度
     * @param duration 时长
     */
    public final void pushProgress(int progress, int duration) {
        try {
            if(!server.isConnected())return;

            // Position and duration are sent unchanged. Any exception here is dropped without a
            // stack trace, unlike in the other pushes.
            S2CMusicProgress progressD = new S2CMusicProgress()
                    .setProgress(progress)
                    .setTotal(duration);
            server.notice(progressD);
        } catch (Exception e1) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.removeListener(serviceListener);
        player.disconnect();
    }

    public final PlayerCallbacks serviceListener = new PlayerCallbacks(7, this);
}
