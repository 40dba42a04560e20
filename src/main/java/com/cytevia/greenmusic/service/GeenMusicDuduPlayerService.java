/*
 * Connects playback to a Dudu bridge client. onBind hands out the DuduBridgeServer interface;
 * client commands arrive as C2SMusicCmd and become handler messages that call MediaService play,
 * pause, next or prev. In the other direction, MediaService playback callbacks are forwarded as
 * S2C notices for track info, progress, run state, lyric and cover, each sent only while the
 * bridge is connected. initDuduPlayer pushes a full snapshot when MediaService connects and on the
 * first bridge connection; later bridge connections resend only the run state.
 */
package com.cytevia.greenmusic.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;
import com.torlarex.dudu.commonBridge.warp.DuduBridgeRunException;
import com.torlarex.dudu.commonBridge.warp.DuduBridgeServer;
import com.torlarex.dudu.commonBridge.warp.FromJsonInterface;
import com.torlarex.dudu.commonBridge.warp.dcmusic.DcWarpConvert;
import com.torlarex.dudu.commonBridge.warp.dcmusic.c2s.C2SMusicCmd;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicCover;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicInfo;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicLrc;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicProgress;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicState;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.GsonUtils;
import com.cytevia.greenmusic.util.MLog;

import java.lang.ref.WeakReference;

/**
 * 对接嘟嘟桥接服务的 music service
 */
public class GeenMusicDuduPlayerService extends Service {

    private DuduBridgeServer duduBridgeServer;
    private DuduPlayerHandler duduPlayerHandler;

    private MediaService mMediaService;
    /**
     * Set on the first bridge connection, so later reconnects send only the state.
     */
    private boolean isDuduPlayerInit;

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaService = new MediaService(this);
        mMediaService.connectService(connectionListener);
        duduPlayerHandler = new DuduPlayerHandler(this);
        duduBridgeServer = new DuduBridgeServer() {
            @Override
            public BaseWarp handleAction(BaseWarp baseWarp) {
                // Only music commands are handled: the command code becomes the message's what,
                // and the handler runs it on the looper of the thread that ran onCreate. Every
                // action returns null.
                if (baseWarp instanceof C2SMusicCmd) {
                    C2SMusicCmd c2SMusicCmd = (C2SMusicCmd) baseWarp;
                    duduPlayerHandler.sendEmptyMessage(c2SMusicCmd.getMusicCmd());
                }
                return null;
            }

            @Override
            public void connectSuccess() {
                if (!isDuduPlayerInit) {
                    isDuduPlayerInit = true;
                    initDuduPlayer();
                } else {
                    updateDuduPlayerState(mMediaService.getState());
                }
            }

            @Override
            public String encodedJson(BaseWarp warp) {
                // Both directions use the shared Gson instance; when decoding, DcWarpConvert picks
                // the target class from warpType.
                return GsonUtils.getGson().toJson(warp);
            }

            @Override
            public BaseWarp decodeJson(short warpType, String jsonInfo) {
                return DcWarpConvert.decodeJson(warpType, jsonInfo, new FromJsonInterface() {
                    @Override
                    public BaseWarp fromJson(String jsonString, Class dstClassType) {
                        return (BaseWarp) GsonUtils.getGson().fromJson(jsonString, dstClassType);
                    }
                });
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return duduBridgeServer.getInterface();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before disconnecting so the service stops receiving playback events.
        mMediaService.removeCallback(playbackCallback);
        mMediaService.disConnectService();
    }

    private final MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("DuduPlayer MediaService connected successfully");
            // Registers for playback events, then sends a snapshot in case the bridge client is
            // already connected; each update checks the connection itself.
            mMediaService.addCallback(playbackCallback);
            initDuduPlayer();
        }
    };

    private void initDuduPlayer() {
        Music music = mMediaService.getCurrentQueueItem();
        updateDuduMusicInfo(music);
        updateDuduProgress(mMediaService.getCurrentPosition(), mMediaService.getDuration());
        updateDuduPlayerState(mMediaService.getState());
        updateDuduLyric(mMediaService.getLyric());
        // The cover is requested with the current item's artist, or with null, which
        // updateDuduCover ignores.
        updateDuduCover(music != null ? music.artist : null);
    }

    private void updateDuduMusicInfo(Music music) {
        if (music == null) {
            return;
        }
        // An empty duration is replaced by "0" on the shared Music object so parseInt gets a
        // number; the total sent is then 0.
        if (TextUtils.isEmpty(music.duration)) {
            music.duration = "0";
        }
        try {
            if (duduBridgeServer.isConnected()) {
                duduBridgeServer.notice(new S2CMusicInfo()
                        .setTitle(music.title)
                        .setZuozhe(music.artist)
                        .setTotal(Integer.parseInt(music.duration)));
            }
        } catch (DuduBridgeRunException e) {
            e.printStackTrace();
        }
    }

    private void updateDuduProgress(int position, int duration) {
        try {
            if (duduBridgeServer.isConnected()) {
                duduBridgeServer.notice(new S2CMusicProgress()
                        .setProgress(position)
                        .setTotal(duration));
            }
        } catch (Exception e) {
            // 忽略
        }
    }

    private void updateDuduPlayerState(int state) {
        try {
            if (duduBridgeServer.isConnected()) {
                // run is true only for state 4; every other state reports false.
                duduBridgeServer.notice(new S2CMusicState().setRun(state == 4));
            }
        } catch (DuduBridgeRunException e) {
            e.printStackTrace();
        }
    }

    private void updateDuduLyric(Lyric lyric) {
        // Title and artist come from the current queue item, not from the lyric, and nothing is
        // sent unless there is both an item and a lyric.
        Music music = mMediaService.getCurrentQueueItem();
        if (music == null || lyric == null) {
            return;
        }

        try {
            if (duduBridgeServer.isConnected()) {
                duduBridgeServer.notice(new S2CMusicLrc()
                        .setTitle(music.title)
                        .setZuozhe(music.artist)
                        .setLrc(lyric.lrc));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * artistName only gates the send: the title and artist come from the current queue item and
     * the image from ArtistCache.
     */
    private void updateDuduCover(String artistName) {
        if (!duduBridgeServer.isConnected()) {
            return;
        }
        try {
            if (TextUtils.isEmpty(artistName)) {
                return;
            }
            Music music = mMediaService.getCurrentQueueItem();
            if (music == null) {
                return;
            }

            // 在子线程中转换并发送封面
            new Thread(() -> {
                final S2CMusicCover s2cMusicCover = new S2CMusicCover().setTitle(music.title)
                        .setZuozhe(music.artist);
                ArtistInfo artistInfo = ArtistCache.getCache().get();
                if (artistInfo != null && (artistInfo.miniImage != null || artistInfo.albumImage != null)) {
                    String base64Cover = ArtistHelper.bitmapToBase64(artistInfo.getImage());
                    s2cMusicCover.setMsg(base64Cover);
                    try {
                        duduBridgeServer.notice(s2cMusicCover);
                    } catch (DuduBridgeRunException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each MediaService event to the matching update; an artist change triggers a new
     * cover send.
     */
    private final Playback.Callback playbackCallback = new Playback.Callback() {

        @Override
        public void onPlaybackProgressChanged(int position, int duration) {
            updateDuduProgress(position, duration);
        }

        @Override
        public void onPlaybackLyricChanged(Lyric lyric) {
            updateDuduLyric(lyric);
        }

        @Override
        public void onPlaybackQueueItemChanged(Music music, boolean isFavorite) {
            updateDuduMusicInfo(music);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            updateDuduPlayerState(state);
        }

        @Override
        public void onPlaybackArtistChanged(String artistName) {
            updateDuduCover(artistName);
        }
    };

    private static class DuduPlayerHandler extends Handler {

        /**
         * Weak reference, so a queued message does not keep the service reachable; messages
         * handled after the service is collected are dropped.
         */
        final WeakReference weakReference;

        DuduPlayerHandler(GeenMusicDuduPlayerService service) {
            weakReference = new WeakReference(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final GeenMusicDuduPlayerService service = (GeenMusicDuduPlayerService) weakReference.get();
            if (service == null) {
                return;
            }

            // Command codes: 102 and 104 play, 103 pauses, 101 skips to next and 100 to previous;
            // any other code is ignored.
            switch (msg.what) {
                case 102:
                case 104:
                    service.mMediaService.play();
                    break;
                case 103:
                    service.mMediaService.pause();
                    break;
                case 101:
                    service.mMediaService.next();
                    break;
                case 100:
                    service.mMediaService.prev();
                    break;
            }
        }
    }
}
