/*
 * Wraps a bound connection to MusicPlaybackService so callers can use the Playback interface
 * without holding the binder themselves. connectService starts the service in the foreground and
 * binds to it, and onServiceConnected stores the binder. On the first connection in the process,
 * it loads the saved play history on a worker thread and then posts a message to
 * mServiceConnectedHandler. onConnected runs on the handler's thread, restores the saved queue
 * when needed, may start playback, marks the wrapper connected and notifies the listener. Every
 * forwarding method checks the binder first, then either does nothing or returns a fixed default.
 */
package com.cytevia.greenmusic.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.model.PlayHistory;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.SettingPreferences;

import java.util.List;

/**
 * 后台服务包装类
 */
public class MediaService implements Playback {

    /**
     * Static, so it is shared by every instance in the process. The first onServiceConnected sets
     * it, so only one connection ever loads and restores the history. Nothing here resets it.
     */
    public static boolean inited = false;
    // 当前界面处于后台，播放服务尚未完成初始化时尝试播放音乐需求
    public static boolean autoPlay = false;
    /**
     * Pairs bind with unbind: connectService binds only while this is false, and disConnectService
     * unbinds only while it is true.
     */
    public boolean mIsBound = false;
    /**
     * Becomes true only at the end of onConnected, not when the binder arrives, so callers may
     * find a non-null binder while this is still false.
     */
    public boolean isConnected = false;
    /**
     * Null before the first connection and after onServiceDisconnected; the forwarding methods
     * below check it for that reason.
     */
    public MusicPlaybackService.PlaybackService mPlaybackService;
    public ConnectionListener connectionListener;
    /**
     * Written on the worker thread before the message is sent, then read in onConnected on the
     * handler's thread.
     */
    public PlayHistory playHistory;

    /**
     * The Handler(Callback) constructor uses the Looper of the thread that builds this object, so
     * onConnected runs there. A what of 0 means the first connection with history just loaded; 1
     * means a later connection.
     */
    public final Handler mServiceConnectedHandler = new Handler(msg -> {
        boolean isQueueEmpty = msg.what == 0;
        onConnected(isQueueEmpty);
        return false;
    });

    public Context context;

    public MediaService(Context context) {
        this.context = context;
    }

    public final ServiceConnection mediaServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            MLog.i("MediaService disconnected successfully");
            // mIsBound stays true, so the binding is kept and onServiceConnected can fire again if
            // the service comes back. Until then, the forwarding calls do nothing.
            mPlaybackService = null;
            isConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only succeeds when the service returns its own PlaybackService binder,
            // which requires the same process.
            mPlaybackService = (MusicPlaybackService.PlaybackService) service;
            // 多次启动到这里时跳过初始化过程
            if (!inited) {
                inited = true;
                // The database query runs off the connecting thread. The message is sent after
                // playHistory is assigned, so onConnected sees the loaded value.
                ThreadManager.getInstance().execute(() -> {
                    playHistory = MusicManager.getInstance().queryPlayHistory(context);
                    mServiceConnectedHandler.sendEmptyMessage(0);
                });
            } else {
                // Later connections skip the restore, so onConnected keeps whatever queue the
                // service already holds.
                mServiceConnectedHandler.sendEmptyMessage(1);
            }
        }
    };

    public final void onConnected(boolean isQueueEmpty) {
        // 播放服务build完成后列表是空的（没有可播放媒体）
        if (isQueueEmpty) {
            if (playHistory != null && !playHistory.musics.isEmpty()) {
                // The queue id is the list's hashCode, so two histories with equal elements in the
                // same order get the same id.
                setQueue(playHistory.musics, playHistory.musics.hashCode());
                if (playHistory.curMusic != null) {
                    setCurrentQueueItem(playHistory.curMusic);
                } else {
                    // With no saved current track, the first queued track is selected.
                    setCurrentQueueItem(playHistory.musics.get(0));
                }
                // The service is prepared with the restored item before any automatic play.
                prepare();
                boolean powerAutoPlay = SettingPreferences.getBoolean(context, "auto_play");
                // Either a pending request or the persisted "auto_play" setting starts playback.
                // Only the one-shot autoPlay flag is cleared, so a queued request is used once
                // while the setting keeps working.
                if (autoPlay || powerAutoPlay) {
                    autoPlay = false;
                    this.mPlaybackService.play();
                }
            }
        }
        // Runs on both paths, including when no history exists, so the listener is always notified
        // once the message arrives.
        isConnected = true;
        if (connectionListener != null) {
            connectionListener.onConnected();
        }
    }

    /**
     * The listener is replaced on every call. If already bound, nothing else happens, and the new
     * listener hears only about a later onConnected.
     */
    public void connectService(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        if (!mIsBound) {
            mIsBound = true;
            Intent startIntent = new Intent(context, MusicPlaybackService.class);
            // Starting the service as well as binding it lets it keep running after unbindService.
            ContextCompat.startForegroundService(context, startIntent);
            context.bindService(startIntent, mediaServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The listener is cleared first, so a connection message handled after this notifies nobody.
     */
    public void disConnectService() {
        connectionListener = null;
        isConnected = false;
        if (mIsBound) {
            mIsBound = false;
            context.unbindService(mediaServiceConnection);
        }
    }

    /**
     * The order matters. removeCallback needs the binder, and an explicit unbindService does not
     * trigger onServiceDisconnected, so the binder is still held when release runs.
     */
    public void finishService(Callback callback, boolean stopService) {
        removeCallback(callback);
        disConnectService();
        release(stopService);
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Writes the static flag, so a request made before any connection is picked up by whichever
     * instance connects first.
     */
    public void setAutoPlay(boolean newAutoPlay) {
        autoPlay = newAutoPlay;
    }

    @Override
    public void prepare() {
        if (mPlaybackService != null) {
            mPlaybackService.prepare();
        }
    }

    @Override
    public void play() {
        if (mPlaybackService != null) {
            mPlaybackService.play();
        }
    }

    @Override
    public void play(Music music) {
        if (mPlaybackService != null && music != null) {
            mPlaybackService.play(music);
        }
    }

    @Override
    public void playNext(Music music) {
        if (mPlaybackService != null && music != null) {
            mPlaybackService.playNext(music);
        }
    }

    @Override
    public void pause() {
        if (mPlaybackService != null) {
            mPlaybackService.pause();
        }
    }

    @Override
    public void next() {
        if (mPlaybackService != null) {
            mPlaybackService.next();
        }
    }

    @Override
    public void prev() {
        if (mPlaybackService != null) {
            mPlaybackService.prev();
        }
    }

    @Override
    public void release(boolean stopService) {
        if (mPlaybackService != null) {
            mPlaybackService.release(stopService);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlaybackService != null && mPlaybackService.isPlaying();
    }

    @Override
    public void seekTo(int position) {
        if (mPlaybackService != null) {
            mPlaybackService.seekTo(position);
        }
    }

    @Override
    public int getQueueId() {
        if (mPlaybackService != null) {
            return mPlaybackService.getQueueId();
        }
        // -1 signals that there is no queue id while disconnected.
        return -1;
    }

    @Override
    public void updateQueueItem(Music oldMusic, Music newMusic) {
        if (mPlaybackService != null) {
            mPlaybackService.updateQueueItem(oldMusic, newMusic);
        }
    }

    @Override
    public void deleteQueueItem(Music music) {
        if (mPlaybackService != null && music != null) {
            mPlaybackService.deleteQueueItem(music);
        }
    }

    @Override
    public void insertQueue(Music music) {
        if (mPlaybackService != null && music != null) {
            mPlaybackService.insertQueue(music);
        }
    }

    @Override
    public Music getCurrentQueueItem() {
        if (mPlaybackService != null) {
            return mPlaybackService.getCurrentQueueItem();
        }
        return null;
    }

    @Override
    public void setCurrentQueueItem(Music music) {
        if (mPlaybackService != null && music!= null) {
            mPlaybackService.setCurrentQueueItem(music);
        }
    }

    @Override
    public void setQueue(List<Music> queue, int id) {
        if (mPlaybackService != null && queue != null) {
            mPlaybackService.setQueue(queue, id);
        }
    }

    @Override
    public List<Music> getQueue() {
        if (mPlaybackService != null) {
            return mPlaybackService.getQueue();
        }
        return null;
    }

    @Override
    public int getCurrentQueuePosition() {
        if (mPlaybackService != null) {
            return mPlaybackService.getCurrentQueuePosition();
        }
        // -1 signals that there is no current position while disconnected.
        return -1;
    }

    @Override
    public int getAudioSessionId() {
        if (mPlaybackService != null) {
            return mPlaybackService.getAudioSessionId();
        }
        // 0 is returned while disconnected.
        return 0;
    }

    @Override
    public int getPlaybackMode() {
        if (mPlaybackService != null) {
            return mPlaybackService.getPlaybackMode();
        }
        return 0;
    }

    @Override
    public void setPlaybackMode(int playbackMode) {
        if (mPlaybackService != null) {
            mPlaybackService.setPlaybackMode(playbackMode);
        }
    }

    @Override
    public int getState() {
        if (mPlaybackService != null) {
            return mPlaybackService.getState();
        }
        return 0;
    }

    @Override
    public void setState(int state) {
        if (mPlaybackService != null) {
            mPlaybackService.setState(state);
        }
    }

    /**
     * Intentionally empty; listeners are registered through addCallback, which supports several of
     * them.
     */
    @Override
    public void setCallback(Callback callback) {
        // 请使用 addCallback()
    }

    @Override
    public void setVolume(float left, float right) {
        if (mPlaybackService != null) {
            mPlaybackService.setVolume(left, right);
        }
    }

    @Override
    public Lyric getLyric() {
        if (mPlaybackService != null) {
            return mPlaybackService.getLyric();
        }
        return null;
    }

    @Override
    public void setLyricOffset(int offset) {
        if (mPlaybackService != null) {
            mPlaybackService.setLyricOffset(offset);
        }
    }

    @Override
    public int getDuration() {
        if (mPlaybackService != null) {
            return mPlaybackService.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mPlaybackService != null) {
            return mPlaybackService.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setCurrentPosition(int position) {
        if (mPlaybackService != null) {
            mPlaybackService.setCurrentPosition(position);
        }
    }

    /**
     * A callback added before the binder arrives is dropped, so register after onConnected.
     */
    public void addCallback(Callback callback) {
        if (mPlaybackService != null) {
            mPlaybackService.addCallback(callback);
        }
    }

    /**
     * Has no effect once the binder is gone, which is why finishService calls it before unbinding.
     */
    public void removeCallback(Callback callback) {
        if (mPlaybackService != null) {
            mPlaybackService.removeCallback(callback);
        }
    }

    /**
     * Forwarded only while connected; without a binder the request is silently dropped.
     */
    public void exit() {
        if (mPlaybackService != null) {
            mPlaybackService.exit();
        }
    }

    // 客户端确认成功连上播放服务的回调
    public interface ConnectionListener {
        /**
         * Called on the handler's thread, after isConnected is set and after any history restore
         * and automatic play.
         */
        void onConnected();
    }
}
