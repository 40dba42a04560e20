/*
 * Owns the media session for the playback service and the side channels that feed it. The
 * constructor creates the session with a MediaSessionCallback and gives its token to the browser
 * service. It then connects a PlaybackClient, requests audio focus and may show the desktop lyric
 * overlay. Last it registers ControlReceiver instances, selected by number, for noisy-audio,
 * screen, shake, foreground and artist-portrait broadcasts. Afterwards updatePlaybackState,
 * setAlbumArt and setLyric rebuild the state or metadata and push it; refreshSession also
 * activates the session on first use. metadata builds up across calls, so each setter keeps the
 * keys that earlier calls stored.
 */
package app.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import app.model.Folder;
import app.model.Music;
import app.playback.control.PlaybackClient;
import app.ui2.AppUtils;
import app.ui2.ThemeTint;

import app.audio.AudioFocusHelper;

import callbacks.Dispatcher;

import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.service.RemoteControlReceiver;


public final class MediaSessionController {

    public final MediaBrowserServiceCompat service;

    public final MediaSessionCompat session;

    /** 播放客户端 */
    public final PlaybackClient player;

    /** 默认封面 */
    public final Bitmap defaultAlbumArt;
    /** 专辑封面 */
    public Bitmap albumArt;
    /** 歌词 */
    public Folder lyric;
    /** 桌面歌词 */
    public final DesktopLyricOverlay desktopLyric;

    public final AudioManager audioManager;
    public final AudioFocusListener audioFocusListener;
    /**
     * Built only on API 26 and later; on older versions it stays null and focus is requested with
     * the listener directly.
     */
    public AudioFocusRequest focusRequest;

    /**
     * Last metadata pushed to the session; setAlbumArt and setLyric each start from a copy of it.
     */
    public MediaMetadataCompat metadata;
    public PlaybackStateCompat.Builder playbackStateBuilder;

    public boolean pendingUpdate;
    /**
     * Set after each metadata push by setAlbumArt or setLyric; this class never clears it.
     */
    public boolean metadataUpdated;
    /**
     * setLyric publishes lyrics only while this holds ACTION_SCREEN_ON.
     */
    public String lastAction;

    public final ShakeDetector shakeDetector;

    /**
     * The number given to each ControlReceiver selects how it handles its broadcasts; the noisy
     * receiver is the only one created after audio focus is requested.
     */
    public final ControlReceiver noisyReceiver;
    public final ControlReceiver screenReceiver;
    public final ControlReceiver shakeReceiver;
    public final ControlReceiver artistPortraitReceiver;
    public final ControlReceiver foregroundReceiver;

    public MediaSessionController(MusicPlaybackService service) {
        screenReceiver = new ControlReceiver(this, 0);
        shakeReceiver = new ControlReceiver(this, 1);
        artistPortraitReceiver = new ControlReceiver(this, 2);
        foregroundReceiver = new ControlReceiver(this, 3);

        this.service = service;

        // Media button events for this session are addressed to RemoteControlReceiver.
        ComponentName buttonReceiver = new ComponentName(service.getPackageName(), RemoteControlReceiver.class.getName());
        session = new MediaSessionCompat(service, "MediaSessionService", buttonReceiver, null);
        MediaSessionCallback callback = new MediaSessionCallback(this);
        Handler handler = new Handler();
        MediaSessionCompat sessionImpl = session;
        sessionImpl.setCallback(callback, handler);
        sessionImpl.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        MediaSessionCompat.Token token = sessionImpl.getSessionToken();
        // A browser service accepts a session token only once, so building a second controller for
        // the same service throws IllegalStateException here.
        if (token == null) {
            throw new IllegalArgumentException("Session token may not be null");
        }
        if (service.getSessionToken() != null) {
            throw new IllegalStateException("The session token has already been set");
        }
        service.setSessionToken(token);

        player = new PlaybackClient(service);
        // Connects at once with no callback; ShakeDetector allows player.binding to still be null.
        player.connect(null);

        // The default cover is cached in a static field, so it is decoded once per process and
        // shared by every controller.
        if (AppUtils.defaultCover == null) {
            AppUtils.defaultCover = ThemeTint.drawableToBitmap(service, 2131230872);
        }
        defaultAlbumArt = AppUtils.defaultCover;

        desktopLyric = new DesktopLyricOverlay(service);
        SharedPreferences preferences = AppUtils.getPreferences(service);
        int toggle = preferences.getInt("desktop_lyric_toggle", 0);
        // At startup the overlay is shown only when the stored toggle is non-zero and either the
        // app is not in the foreground or AppUtils.isAndroidWindowsSubsystem() returns true.
        if (toggle != 0) {
            if (!AppUtils.isInForeground(service) || AppUtils.isAndroidWindowsSubsystem()) {
                desktopLyric.show();
            }
        }

        audioFocusListener = new AudioFocusListener(this);
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // From API 26 focus goes through a request that accepts a delayed gain and asks to pause
        // rather than be ducked; older versions request STREAM_MUSIC focus with the same listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setWillPauseWhenDucked(true)
                    .setAcceptsDelayedFocusGain(true)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusHelper.requestAudioFocus(audioManager, focusRequest);
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        noisyReceiver = new ControlReceiver(this, 4);
        AppUtils.registerReceiver(service, noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        AppUtils.registerReceiver(service, screenReceiver, filter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cytevia.greenmusic.SHAKE_OPEN");
        intentFilter.addAction("com.cytevia.greenmusic.SHAKE_CLOSE");
        AppUtils.registerReceiver(service, shakeReceiver, intentFilter);
        // The Dispatcher carries this controller as its owner; ShakeDetector casts the owner back
        // to reach player.binding when it detects a shake.
        shakeDetector = new ShakeDetector(service, new Dispatcher(11, this));

        SharedPreferences preferences1 = AppUtils.getPreferences(service);
            int shakeLevel = preferences1.getInt("shake_level", 0);
            // Shake detection starts only for a stored level above 0, because setShakeLevel is
            // what registers the sensor listener.
            if (shakeLevel > 0) {
                shakeDetector.setShakeLevel(shakeLevel);
            }
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.cytevia.greenmusic.APP_IN_FOREGROUND");
        intentFilter2.addAction("com.cytevia.greenmusic.APP_IN_BACKGROUND");
        AppUtils.registerReceiver(service, foregroundReceiver, intentFilter2);
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.cytevia.greenmusic.APP_ARTIST_PORTRAIT");
        AppUtils.registerReceiver(service, artistPortraitReceiver, intentFilter1);
    }

    /**
     * Activates the session on the first push, then sets the current metadata. Any error is
     * printed and ignored, so the callers still mark metadataUpdated.
     */
    public final void refreshSession() {
        MediaSessionCompat session = this.session;
        try {
            if (!session.isActive()) {
                session.setActive(true);
            }
            session.setMetadata(this.metadata);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Rebuilds the state from scratch on every call. The int argument becomes the position
     * reported to the session, in milliseconds; it is not a state code. The state itself comes
     * from player.getProgress().
     */
    public final void updatePlaybackState(int state) {
        playbackStateBuilder = new PlaybackStateCompat.Builder();

        // The action mask depends on whether the player is playing: 946 while playing, 948
        // otherwise.
        playbackStateBuilder.setActions(player.isPlaying() ? 946L : 948L);

        // The lyric mode picks the icon for the lyric toggle action; a mode other than 0, 1 or 2
        // adds no lyric action at all.
        int lyricMode = AppUtils.getLyricMode(service);
        switch (lyricMode) {
            case 0:
                playbackStateBuilder.addCustomAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", "LYRIC", 2131230891);
                break;
            case 1:
                playbackStateBuilder.addCustomAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", "LYRIC", 2131230892);
                break;
            case 2:
                playbackStateBuilder.addCustomAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", "LYRIC", 2131230890);
                break;
            default:
        }
        // The rating action appears only while a song is current, and its icon follows favourite
        // == 1.
        Music song = player.getCurrentSong();
        if (song != null) {
            playbackStateBuilder.addCustomAction("com.cytevia.greenmusic.NOTIFY_RATTING_TOGGLE", "RATING", song.favourite == 1 ? 2131230914 : 2131230915);
        }

        // Progress 4 maps to session state 3 and every other value to 2. The update time is this
        // call's elapsedRealtime, so controllers can extrapolate the position at speed 1.0.
        if (player.getProgress() == 4) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            playbackStateBuilder.setState(3, state, 1.0F, elapsedRealtime);
        } else {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            playbackStateBuilder.setState(2, state, 1.0F, elapsedRealtime);
        }

        PlaybackStateCompat playbackState = playbackStateBuilder.build();
        session.setPlaybackState(playbackState);
    }

    /**
     * Does nothing below API 33. With no current song, a showPortrait of -1 or the lock-screen
     * cover option on, the given bitmap is used, or the default cover when it is null. Otherwise
     * the artwork is cleared to null. Existing metadata is copied so that keys stored earlier
     * survive.
     */
    public void setAlbumArt(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        Music song = player.getCurrentSong();
        if (song == null || song.showPortrait == -1 || AppUtils.isLockScreenCoverEnabled(service)) {
            albumArt = bitmap;
            if (bitmap == null) {
                albumArt = defaultAlbumArt;
            }
        } else {
            albumArt = null;
        }

        try {
            if (metadata == null) {
                metadata = new MediaMetadataCompat.Builder()
                        .putBitmap("android.media.metadata.ALBUM_ART", albumArt).build();
            } else {
                metadata = new MediaMetadataCompat.Builder(metadata)
                        .putBitmap("android.media.metadata.ALBUM_ART", albumArt).build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshSession();
        metadataUpdated = true;
    }

    public void setLyric(Folder folder) {
        // Returns early for null and whenever AppUtils.isMIUI() is false. After that the lyric is
        // always stored, but it reaches the session only when lastAction is ACTION_SCREEN_ON.
        if (folder == null || !AppUtils.isMIUI()) return;
        this.lyric = folder;

        if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
            try {
                MediaMetadataCompat metadataCompat = this.metadata;
                // folder.coverPath is the value published under the lyric metadata key.
                this.metadata = new MediaMetadataCompat.Builder(metadataCompat)
                        .putString("android.media.metadata.LYRIC", folder.coverPath).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshSession();
            metadataUpdated = true;
        }
    }
}
