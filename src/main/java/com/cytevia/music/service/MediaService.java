/*
 * Acts as the app-side proxy for the playback service: it starts and binds MusicPlaybackService,
 * keeps the returned binder and forwards each Playback call to it. Until the binder arrives, every
 * call is a no-op or returns a fallback (null, -1, 0 or false). On the first successful connection
 * in a process, the saved play history is loaded into the queue and prepared. Callers should
 * connect before relying on playback calls and may pass a ConnectionListener to learn when the
 * binder is ready.
 */
package com.cytevia.music.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.cytevia.music.db.MusicManager;
import com.cytevia.music.model.Lyric;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.PlayHistory;
import com.cytevia.music.util.MLog;

import java.util.List;

public class MediaService implements Playback {

    /**
     * Context used to start, bind and unbind the service and to read the saved play history.
     */
    public Context context;
    public MusicPlaybackService.PlaybackService mPlaybackService;
    public ConnectionListener connectionListener;
    /**
     * Becomes true only after the listener's onConnected has run, so isConnected() called from
     * inside onConnected still returns false.
     */
    public boolean isConnected;
    /**
     * Guards against binding twice and unbinding when not bound.
     */
    public boolean mIsBound;
    /**
     * Static, so the history restore runs once per process across all MediaService instances.
     */
    public static boolean inited;

    public MediaService(Context context) {
        this.context = context;
    }

    /**
     * The listener is replaced on every call, but onConnected fires only from onServiceConnected,
     * so a second call while already bound gets no callback for the new listener.
     */
    public void connectService(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        if (!mIsBound) {
            mIsBound = true;
            Intent serviceIntent = new Intent(context, MusicPlaybackService.class);
            // Starting the service as well as binding it means it can keep running after unbind;
            // Android then expects it to enter the foreground promptly.
            ContextCompat.startForegroundService(context, serviceIntent);
            context.bindService(serviceIntent, mediaServiceConnection, 0x1);
        }
    }

    /**
     * mPlaybackService is not cleared here, because onServiceDisconnected runs only when the
     * connection is lost, not on unbindService, so calls made after this still reach the service.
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
     * The callback is removed first, then the service is unbound, then release(stop) is sent
     * through the binder reference that is still held.
     */
    public void finishService(Callback callback, boolean stop) {
        removeCallback(callback);
        disConnectService();
        release(stop);
    }

    public boolean isConnected() {
        return isConnected;
    }

    public ServiceConnection mediaServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            MLog.i("MediaService disconnected successfully");
            // Dropping the binder makes every forwarding method below fall back to its default
            // until a reconnect.
            mPlaybackService = null;
            isConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlaybackService = (MusicPlaybackService.PlaybackService) service;
            // Restore the saved play queue once per process
            if(!inited) {
                PlayHistory history = MusicManager.getInstance().queryPlayHistory(context);
                // inited is set only when the history has songs, so an empty history is read again
                // on the next connection.
                if (history.musics.size() > 0) {
                    inited = true;
                    // The list's hashCode serves as the queue id, so an equal list of songs gives
                    // the same id.
                    setQueue(history.musics, history.musics.hashCode());
                    if (history.curMusic != null) {
                        setCurrentQueueItem(history.curMusic);
                    } else {
                        // With three saved songs and no saved current song, the first of the three
                        // becomes current.
                        setCurrentQueueItem((Music) history.musics.get(0));
                    }
                    prepare();
                }
            }
            // The listener is notified before isConnected is set.
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
            isConnected = true;
        }
    };

    @Override
    public void prepare() {
        if (mPlaybackService != null) mPlaybackService.prepare();
    }

    @Override
    public void play() {
        if (mPlaybackService != null) mPlaybackService.play();
    }

    /**
     * Start playing the given music.
     *
     * @param music The item to be played.
     */
    @Override
    public void play(Music music) {
        if (mPlaybackService != null && music != null) mPlaybackService.play(music);
    }

    @Override
    public void pause() {
        if (mPlaybackService != null) mPlaybackService.pause();
    }

    @Override
    public void next() {
        if (mPlaybackService != null) mPlaybackService.next();
    }

    @Override
    public void prev() {
        if (mPlaybackService != null) mPlaybackService.prev();
    }

    @Override
    public void release(boolean stop) {
        if (mPlaybackService != null) mPlaybackService.release(stop);
    }

    @Override
    public boolean isPlaying() {
        return mPlaybackService != null && mPlaybackService.isPlaying();
    }

    @Override
    public void seekTo(int position) {
        if (mPlaybackService != null) mPlaybackService.seekTo(position);
    }

    @Override
    public int getQueueId() {
        // -1 means there is no binder and therefore no queue.
        return mPlaybackService != null ? mPlaybackService.getQueueId() : -1;
    }

    @Override
    public void updateQueueItem(Music oldItem, Music newItem) {
        if (mPlaybackService != null) mPlaybackService.updateQueueItem(oldItem, newItem);
    }

    @Override
    public void deleteQueueItem(Music music) {
        if (mPlaybackService != null && music != null) mPlaybackService.deleteQueueItem(music);
    }

    @Override
    public Music getCurrentQueueItem() {
        return mPlaybackService != null ? mPlaybackService.getCurrentQueueItem() : null;
    }

    @Override
    public void setCurrentQueueItem(Music music) {
        if (mPlaybackService != null && music != null)
            mPlaybackService.setCurrentQueueItem(music);
    }

    @Override
    public void setQueue(List queue, int queueId) {
        if (mPlaybackService != null && queue != null)
            mPlaybackService.setQueue(queue, queueId);
    }

    @Override
    public List getQueue() {
        return mPlaybackService != null ? mPlaybackService.getQueue() : null;
    }

    @Override
    public int getCurrentQueuePosition() {
        // -1 means no binder; it is not a real position.
        return mPlaybackService != null ? mPlaybackService.getCurrentQueuePosition() : -1;
    }

    @Override
    public int getAudioSessionId() {
        // 0 is returned when there is no audio session to report.
        return mPlaybackService != null ? mPlaybackService.getAudioSessionId() : 0;
    }

    @Override
    public int getPlaybackMode() {
        return mPlaybackService != null ? mPlaybackService.getPlaybackMode() : 0;
    }

    @Override
    public void setPlaybackMode(int playbackMode) {
        if (mPlaybackService != null) mPlaybackService.setPlaybackMode(playbackMode);
    }

    @Override
    public int getState() {
        return mPlaybackService != null ? mPlaybackService.getState() : 0;
    }

    @Override
    public void setCallback(Callback callback) {

    }

    @Override
    public Lyric getLyric() {
        return mPlaybackService != null ? mPlaybackService.getLyric() : null;
    }

    @Override
    public void setLyricOffset(int offset) {
        if (mPlaybackService != null) mPlaybackService.setLyricOffset(offset);
    }

    @Override
    public int getDuration() {
        return mPlaybackService != null ? mPlaybackService.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPlaybackService != null ? mPlaybackService.getCurrentPosition() : 0;
    }

    @Override
    public void setCurrentPosition(int position) {
        if (mPlaybackService != null) mPlaybackService.setCurrentPosition(position);
    }

    /**
     * A callback added before the binder arrives is ignored, not queued, so register it after
     * onConnected.
     */
    public void addCallback(Callback callback) {
        if (mPlaybackService != null) {
            mPlaybackService.addCallback(callback);
        }
    }

    public void removeCallback(Callback callback) {
        if (mPlaybackService != null) {
            mPlaybackService.removeCallback(callback);
        }
    }

    public void exit() {
        if (mPlaybackService != null) mPlaybackService.exit();
    }


    /**
     * Called on the main thread from onServiceConnected once the binder is set and any history has
     * been restored.
     */
    public interface ConnectionListener {
        void onConnected();
    }
}
