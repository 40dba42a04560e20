/*
 * Hosts the music player as a bound media browser service and passes player events on to every
 * registered listener, the media session, the notification and the home-screen widget. onCreate
 * builds a MediaPlayback whose callback is this service, and each callback method forwards the
 * event to the callbacks list before updating the session or notification. Clients bind to get the
 * PlaybackService binder, which wraps the player with volume fades, audio focus requests and
 * saving of position, mode and queue. release(true) saves state and then ends the process, so
 * nothing runs after it.
 */
package com.cytevia.greenmusic.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

public class MusicPlaybackService extends MediaBrowserServiceCompat implements Playback.Callback {

    public Playback playback;
    /**
     * Listeners added through PlaybackService.addCallback, which rejects null and duplicates;
     * every dispatch loop below walks this list in insertion order.
     */
    public final List<Playback.Callback> callbacks = new ArrayList<>();
    public MusicPlaybackService.PlaybackService mPlaybackService;
    public VolumeFade mVolumeFade;
    public MediaSessionService mMediaSessionService;
    public MediaNotification notification;
    public GreenMusicWidgetService greenMusicWidgetService;

    @Override
    public void onCreate() {
        super.onCreate();
        // The player gets its saved mode and position before any client can bind. setPlaybackMode,
        // seekTo and release(true) store these values.
        playback = new MediaPlayback(this);
        playback.setCallback(this);
        playback.setPlaybackMode(SettingPreferences.getPlayMode(this));
        playback.setCurrentPosition(SettingPreferences.getMusicPlayPosition(this));
        mPlaybackService = new PlaybackService();
        mVolumeFade = new VolumeFade();
        mMediaSessionService = new MediaSessionService(this);
        // 通知依赖于MediaSessionService
        notification = new MediaNotification(this, mMediaSessionService.getSession());
        // The widget service receives the notification, so it is created last and then sent its
        // init event.
        greenMusicWidgetService = new GreenMusicWidgetService(this, notification);
        greenMusicWidgetService.onEvent("flag_appwidget_event_init");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents carrying the flag_appwidget extra reach the widget service, with the event
        // name read from flag_appwidget_event. START_NOT_STICKY means the system will not restart
        // a killed service unless new start intents are pending.
        if (intent.hasExtra("flag_appwidget")) {
            greenMusicWidgetService.onEvent(
                intent.getStringExtra("flag_appwidget_event"));
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root id, whatever its package or uid.
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaItem>> result) {

    }

    /**
     * Listeners hear every change first. A change flagged as coming from a rating only refreshes
     * the rating in the session metadata. Any other change replaces the whole metadata and stores
     * the new item id in preferences.
     */
    @Override
    public void onPlaybackQueueItemChanged(Music music, boolean isFromRate) {
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackQueueItemChanged(music, isFromRate);
        }
        if (!isFromRate) {
            mMediaSessionService.setMetadata(music);
            SettingPreferences.setPlayItemId(this, music.id);
        } else {
            mMediaSessionService.updateRatingMetadata(music);
        }
    }

    @Override
    public void onPlaybackQueueEmpty() {
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackQueueEmpty();
        }
        // Once listeners are told, an empty queue removes the notification and resets the session.
        notification.cancelNotify();
        mMediaSessionService.reset();
    }

    @Override
    public void onPlaybackStateChanged(int newState) {
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackStateChanged(newState);
        }
        notification.updateNotifyInfo();
        mMediaSessionService.updatePlaybackState();
    }

    @Override
    public void onPlaybackModeChanged(int newMode) {
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackModeChanged(newMode);
        }
    }

    @Override
    public void onPlaybackProgressChanged(int progress, int duration) {
        // Listeners and the session never see a position past the end: progress 185000 with
        // duration 180000 is passed on as 180000.
        if (progress > duration) progress = duration;
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackProgressChanged(progress, duration);
        }
        mMediaSessionService.setPlaybackState(progress);
    }

    @Override
    public void onPlaybackBufferProgressChanged(int percent, int duration) {
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackBufferProgressChanged(percent, duration);
        }
    }

    @Override
    public void onPlaybackArtistChanged(String artist) {
        // The notification image is refreshed before the listeners run, on every artist change,
        // even an empty one.
        notification.updateNotifyImage();
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackArtistChanged(artist);
        }
        // From SDK 33 the session artwork comes from the cached artist info, preferring albumImage
        // and falling back to squareImage. With no cached info the artwork is left as it was.
        if (!TextUtils.isEmpty(artist) && Build.VERSION.SDK_INT >= 33) {
            ArtistInfo info = ArtistCache.getCache().get();
            if (info != null) {
                mMediaSessionService.setImageMetadata(
                    info.albumImage != null ? info.albumImage : info.squareImage);
            }
        }
    }

    @Override
    public void onPlaybackLyricChanged(Lyric lyric) {
        // The offset goes out before the lyric itself. It is 0 when there is no lyric; otherwise
        // it is the current queue item's lyricOffset, or 0 if no item is current.
        if (lyric == null) {
            onPlaybackLyricOffsetChanged(0);
        } else {
            onPlaybackLyricOffsetChanged(
                mPlaybackService.getCurrentQueueItem() != null
                    ? mPlaybackService.getCurrentQueueItem().lyricOffset
                    : 0);
        }
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackLyricChanged(lyric);
        }
        mMediaSessionService.setLrcMetadata(lyric);
    }

    @Override
    public void onPlaybackLyricOffsetChanged(int offset) {
        for (Playback.Callback callback : callbacks) {
            if (callback == null) continue;
            callback.onPlaybackLyricOffsetChanged(offset);
        }
    }

    @Override
    public void onDestroy() {
        // Widget, session and notification are torn down before release(true), which saves
        // position and history and then kills the process.
        super.onDestroy();
        if (greenMusicWidgetService != null) {
            greenMusicWidgetService.onDestroy();
        }
        mMediaSessionService.release();
        notification.exitNotify();
        MLog.i("MusicPlaybackService is release");
        mPlaybackService.release(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mPlaybackService;
    }

    /**
     * Binder handed to bound clients. Most methods delegate straight to playback. play, pause,
     * next and prev also handle the volume fade and audio focus, and seekTo, setQueue, playNext
     * and setPlaybackMode also save state.
     */
    public class PlaybackService extends Binder implements Playback {

        @Override
        public void prepare() {
            playback.prepare();
        }

        @Override
        public void play() {
            // Any fade-out started by pause() is stopped before playing. Volume is then ramped up
            // through setVolume on each fade update.
            mVolumeFade.stopVolumeFadeOut();
            playback.play();
            mVolumeFade.startVolumeFadeIn(new VolumeFade.FadeListener() {
                @Override
                public void onFadeUpdate(float volume) {
                    playback.setVolume(volume, volume);
                }

                @Override
                public void onFadeEnd() {

                }
            });
            // 请求焦点
            mMediaSessionService.requestAudioFocus();
        }

        @Override
        public void play(Music music) {
            mVolumeFade.stopVolumeFadeOut();
            // Starting a specific track skips the fade-in and sets full volume directly.
            playback.setVolume(1.f, 1.f);
            playback.play(music);
            // 请求焦点
            mMediaSessionService.requestAudioFocus();
        }

        @Override
        public void playNext(Music music) {
            playback.playNext(music);
            // 保存歌曲队列
            savePlayQueue();
        }

        @Override
        public void pause() {
            // When the state is already 7, the value pause itself sets below, this call resumes
            // instead, so pause also works as a toggle.
            if (playback.getState() == 7) {
                play();
                return;
            }
            // 暂停后需要立即更改成暂停的播放状态.
            mVolumeFade.stopVolumeFadeIn();
            // Listeners learn of state 7 right away, but the real player pause waits until the
            // fade-out reaches onFadeEnd.
            playback.setState(7);
            onPlaybackStateChanged(playback.getState());
            mVolumeFade.startVolumeFadeOut(new VolumeFade.FadeListener() {
                @Override
                public void onFadeUpdate(float volume) {
                    playback.setVolume(volume, volume);
                }

                @Override
                public void onFadeEnd() {
                    playback.pause();
                }
            });
        }

        @Override
        public void next() {
            // Track changes stop any fade-out and restore full volume before switching.
            mVolumeFade.stopVolumeFadeOut();
            playback.setVolume(1.f, 1.f);
            playback.next();
        }

        @Override
        public void prev() {
            mVolumeFade.stopVolumeFadeOut();
            playback.setVolume(1.f, 1.f);
            playback.prev();
        }

        @Override
        public void release(boolean isExiting) {
            // Only an exiting release does anything. Position and queue are saved on this thread,
            // then the player and notification are released and the process is killed, so the
            // saves must come first.
            if (isExiting) {
                SettingPreferences.setMusicPlayPosition(MusicPlaybackService.this, getCurrentPosition());
                MusicManager.getInstance().savePlayHistory(MusicPlaybackService.this, playback.getQueue());
                playback.release(true);
                notification.exitNotify();
                stopSelf();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        @Override
        public boolean isPlaying() {
            return playback.isPlaying();
        }

        @Override
        public int getDuration() {
            return playback.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return playback.getCurrentPosition();
        }

        @Override
        public void setCurrentPosition(int msec) {
            playback.setCurrentPosition(msec);
        }

        @Override
        public void seekTo(int msec) {
            // The position is read back from the player after seeking and stored, so onCreate can
            // restore it after a restart.
            playback.seekTo(msec);
            SettingPreferences.setMusicPlayPosition(MusicPlaybackService.this, getCurrentPosition());
        }

        @Override
        public int getQueueId() {
            return playback.getQueueId();
        }

        @Override
        public void setQueue(List<Music> musics, int index) {
            // savePlayQueue writes the new queue on a background thread.
            playback.setQueue(musics, index);
            savePlayQueue();
        }

        @Override
        public List<Music> getQueue() {
            return playback.getQueue();
        }

        @Override
        public Music getCurrentQueueItem() {
            return playback.getCurrentQueueItem();
        }

        @Override
        public void setCurrentQueueItem(Music music) {
            playback.setCurrentQueueItem(music);
        }

        @Override
        public void updateQueueItem(Music excMusic, Music music) {
            playback.updateQueueItem(excMusic, music);
        }

        @Override
        public void deleteQueueItem(Music music) {
            playback.deleteQueueItem(music);
        }

        @Override
        public void insertQueue(Music music) {
            playback.insertQueue(music);
        }

        @Override
        public int getCurrentQueuePosition() {
            return playback.getCurrentQueuePosition();
        }

        @Override
        public int getAudioSessionId() {
            return playback.getAudioSessionId();
        }

        @Override
        public int getPlaybackMode() {
            return playback.getPlaybackMode();
        }

        @Override
        public void setPlaybackMode(int mode) {
            playback.setPlaybackMode(mode);
            // Saved so that onCreate applies the same mode next time.
            SettingPreferences.setPlaybackMode(MusicPlaybackService.this, mode);
        }

        @Override
        public int getState() {
            return playback.getState();
        }

        @Override
        public void setState(int state) {
            playback.setState(state);
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            playback.setVolume(leftVolume, rightVolume);
        }

        /**
         * Left empty: the player's callback is the service itself, set in onCreate, and clients
         * register through addCallback.
         */
        @Override
        public void setCallback(Callback callback) {

        }

        @Override
        public Lyric getLyric() {
            return playback.getLyric();
        }

        @Override
        public void setLyricOffset(int offset) {
            playback.setLyricOffset(offset);
        }

        /**
         * Broadcasts the finish action to activities, then calls release(true) 200 ms later. The
         * Handler uses the calling thread's Looper, so that thread must have one.
         */
        public void exit() {
            sendBroadcast(new Intent("com.cytevia.greenmusic.ACTIVITY_FINISH"));
            new Handler().postDelayed(() -> release(true), 200L);
        }

        public void addCallback(Callback callback) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        public void removeCallback(Callback callback) {
            // Removing an unknown or null callback changes nothing and is only logged.
            if (callbacks.remove(callback)) {
                MLog.d("Remove " + callback + " successfully");
            } else {
                MLog.d("Remove " + callback + " failure");
            }
        }
    }

    /**
     * Runs on ThreadManager's pool, and the queue is read when the task runs, not when it is
     * submitted.
     */
    public final void savePlayQueue() {
        // 保存当前歌曲队列
        ThreadManager.getInstance().execute(() -> MusicManager.getInstance().savePlayHistory(MusicPlaybackService.this, playback.getQueue()));
    }

    public PlaybackService getPlaybackService() {
        return mPlaybackService;
    }

    public MediaSessionService getMediaSessionService() {
        return mMediaSessionService;
    }
}
