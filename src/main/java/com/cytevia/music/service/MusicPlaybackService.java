/*
 * Main playback service. It owns the MediaPlayerController, registers itself as that engine's
 * PlaybackListener, and forwards every callback to the listeners list while keeping the media
 * session, notification and widget up to date. onCreate builds the engine with the saved repeat
 * mode and position, then the binder that onBind returns, the media session controller, the
 * notification receiver that needs the session, and the widget controller that needs the notifier.
 * onDestroy releases these in turn, and onStartCommand routes widget events from
 * GreenMusicWidgetProvider.
 */
package com.cytevia.music.service;

import app.audio.AudioFocusHelper;

import app.AppContext;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.CallbackDispatcher;

import app.playback.control.PlaybackClient;

import app.model.ArtistPortrait;
import app.model.Folder;
import app.model.Music;

import app.playback.MediaPlayerController;
import app.playback.MediaSessionController;
import app.playback.NotificationReceiver;
import app.playback.PlaybackBinder;
import app.playback.PlaybackListener;
import app.playback.ShakeDetector;
import app.playback.WidgetController;

import app.ui2.AppUtils;

import volume.BitmapPair;

public class MusicPlaybackService extends AppContext implements PlaybackListener {

    public MediaPlayerController playbackEngine;

    //服务控制绑定端
    public PlaybackBinder binder;

    public MediaSessionController mediaSessionHelper;

    public BitmapPair scheduler;

    /**
     * Every callback iterates this plain ArrayList on the calling thread and skips null entries,
     * so the list must not be changed while a callback is iterating it.
     */
    public final ArrayList<PlaybackListener> listeners = new ArrayList<>();

    public WidgetController controller;

    public NotificationReceiver notifier;

    public static final int DEFAULT_ID = 0;

    @Override
    public void onPlayStateChanged(int state) {
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onPlayStateChanged(state);
            }
        }

        // Setting metadataUpdated lets the next onBufferChanged push a fresh playback state to the
        // session.
        notifier.updateMetadata();
        mediaSessionHelper.metadataUpdated = true;
    }

    @Override
    public void onPlayModeChanged(int mode) {
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onPlayModeChanged(mode);
            }
        }
    }

    @Override
    public void onSongChanged(Music item, boolean onlyFavouriteChanged) {
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onSongChanged(item, onlyFavouriteChanged);
            }
        }

        // A favourite toggle only rewrites the rating; any other song change rebuilds the whole
        // metadata and saves the song id.
        if (!onlyFavouriteChanged) {
            MediaMetadataCompat metadata;
            // A null item clears the session metadata with an empty builder.
            if (item == null) {
                metadata = new MediaMetadataCompat.Builder().build();
            } else {
                // An empty duration becomes 0; a value such as "215000" is parsed as 215000L.
                long duration = !TextUtils.isEmpty(item.duration) ? Long.parseLong(item.duration) : 0L;
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                builder.putString("android.media.metadata.ALBUM", item.album);
                builder.putString("android.media.metadata.ARTIST", item.artist);
                builder.putLong("android.media.metadata.DURATION", duration);
                builder.putString("android.media.metadata.TITLE", item.title);
                metadata = builder.build();
            }
            mediaSessionHelper.metadata = metadata;
            mediaSessionHelper.refreshSession();
            if (item != null) {
                AppUtils.putString(this, "play_item_id", item.musicId);
            }
        } else {
            // The rating update is skipped entirely on API 19. The builder copies the current
            // metadata, so only the rating changes; a null item throws inside the try and is only
            // logged.
            if (Build.VERSION.SDK_INT != 19) {
                try {
                    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(mediaSessionHelper.metadata);
                    int love = item.favourite == 1 ? 1 : 0;
                    // 评分类型 1 为心形评分
                    builder.putRating("android.media.metadata.USER_RATING", RatingCompat.newHeartRating(love != 0));
                    mediaSessionHelper.metadata = builder.build();
                    mediaSessionHelper.refreshSession();
                    mediaSessionHelper.metadataUpdated = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(int currentPosition, int totalDuration) {
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onProgressChanged(currentPosition, totalDuration);
            }
        }
    }

    @Override
    public void onLyricChanged(Folder folder) {
        // onPlaylistChanged runs before the lyric callback, so listeners receive the current
        // song's lyricOffset first; the offset is 0 when the folder or the current song is null.
        if (folder == null) {
            onPlaylistChanged(0);
        } else {
            onPlaylistChanged(binder.getCurrentSong() != null ? binder.getCurrentSong().lyricOffset : 0);
        }
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onLyricChanged(folder);
            }
        }

        mediaSessionHelper.setLyric(folder);
    }

    @Override
    public void onBufferChanged(int percent, int duration) {
        // The buffer value is capped at the duration; for example, 120 with a duration of 100 is
        // sent as 100.
        if (percent > duration) {
            percent = duration;
        }
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onBufferChanged(percent, duration);
            }
        }

        // The flag is used up once: the session state is refreshed only on the first buffer update
        // after the flag is set, and not while the last recorded action was screen off.
        if (!"android.intent.action.SCREEN_OFF".equals(mediaSessionHelper.lastAction) && mediaSessionHelper.metadataUpdated) {
            mediaSessionHelper.metadataUpdated = false;
            mediaSessionHelper.updatePlaybackState(percent);
        }
    }

    @Override
    public void onPlaylistChanged(int lyricOffset) {
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onPlaylistChanged(lyricOffset);
            }
        }
    }

    @Override
    public void onErrorOccurred(String errorMessage) {
        notifier.updateArtwork();

        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onErrorOccurred(errorMessage);
            }
        }
        // On API 33 and later, with a non-empty message, the session art is set from the
        // dispatcher's session state, using the custom portrait if there is one and the blurred
        // portrait otherwise.
        if (!TextUtils.isEmpty(errorMessage) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArtistPortrait state = CallbackDispatcher.getInstance().getSessionState();
            if (state != null) {
                mediaSessionHelper.setAlbumArt(state.customPortrait != null ? state.customPortrait : state.blurredPortrait);
            }
        }
    }

    @Override
    public void onPlaybackFinished() {
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onPlaybackFinished();
            }
        }

        // Passing true also removes the notification.
        notifier.service.stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playbackEngine = new MediaPlayerController(this);
        playbackEngine.listener = this;

        SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);

        //设置当前循环模式
        playbackEngine.setRepeatMode(setting.getInt("play_mode", 0));

        playbackEngine.position = getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("music_play_position", 0);

        binder = new PlaybackBinder(this);

        scheduler = new BitmapPair(11, false);

        mediaSessionHelper = new MediaSessionController(this);

        notifier = new NotificationReceiver(this, mediaSessionHelper.session);

        controller = new WidgetController(this, notifier);
        controller.onEvent("flag_appwidget_event_init");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (controller != null) {
            PlaybackClient client = controller.player;
            if (client != null) {
                client.disconnect();
                controller.player.removeListener(controller.playerCallbacks);
            }
        }

        mediaSessionHelper.player.disconnect();
        mediaSessionHelper.desktopLyric.hide();
        // Audio focus is abandoned with the focus request object on API 26 and later, and with the
        // listener on older versions.
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusHelper.abandonAudioFocusRequest(mediaSessionHelper.audioManager, mediaSessionHelper.focusRequest);
        } else {
            mediaSessionHelper.audioManager.abandonAudioFocus(mediaSessionHelper.audioFocusListener);
        }
        Context context = mediaSessionHelper.service;
        context.unregisterReceiver(mediaSessionHelper.shakeReceiver);
        context.unregisterReceiver(mediaSessionHelper.foregroundReceiver);
        context.unregisterReceiver(mediaSessionHelper.artistPortraitReceiver);
        context.unregisterReceiver(mediaSessionHelper.noisyReceiver);
        context.unregisterReceiver(mediaSessionHelper.screenReceiver);
        ShakeDetector detector = mediaSessionHelper.shakeDetector;
        // The sensor listener is unregistered only when it was registered, and the flag is cleared
        // first so this step is not repeated.
        if (detector.sensorManager != null && detector.registered) {
            detector.registered = false;
            detector.sensorManager.unregisterListener(detector);
        }
        MediaSessionCompat session = mediaSessionHelper.session;
        session.setActive(false);
        session.release();

        notifier.service.stopForeground(true);
        // unregisterReceiver throws IllegalArgumentException when the notifier is not registered,
        // and that exception is ignored.
        try {
            notifier.service.unregisterReceiver(notifier);
        } catch (IllegalArgumentException e) {
        }
        // The binder is shut down last, after the session and notification are released.
        binder.shutdown(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service with a null intent, so the
        // intent is used directly; only widget intents carry flag_appwidget.
        if (intent.hasExtra("flag_appwidget")) {
            controller.onEvent(intent.getStringExtra("flag_appwidget_event"));
        }
        return START_NOT_STICKY;
    }
}
