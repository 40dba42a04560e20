/*
 * Owns the media session that exposes playback to the system and remote controls, and forwards its
 * transport commands to a MediaService. The constructor builds the session first, then the
 * MediaService, the desktop lyric service, audio focus and broadcast receivers for noisy output,
 * screen, shake, app run state and portrait; release undoes these at the end. setMetadata builds
 * fresh metadata, which the lyric, image and rating setters then copy and extend before pushing it
 * through doSetMetadata. Playback state is pushed only when the one-shot updatePlaybackState flag
 * is set and the screen is not off, except for the rating action, which pushes directly.
 */
package com.cytevia.greenmusic.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.Utils;

import java.util.Objects;

/**
 * @:description: MediaSession会话
 */

public class MediaSessionService {

    public MediaSessionCompat mSession;
    public Context context;
    public MediaService mMediaService;
    public DesktopLyricService mDesktopLyricService;
    /**
     * Current session metadata; null until setMetadata first runs, after which the lyric, image
     * and rating setters copy it and add one key each.
     */
    public MediaMetadataCompat metadata;
    public PlaybackStateCompat playState;
    public PlaybackStateCompat.Builder playStateBuilder;
    /**
     * Fallback album art used when a portrait should be shown but the supplied bitmap is null.
     */
    public Bitmap defaultArtistImage;
    /**
     * Last album art chosen by setImageMetadata, replayed by the screen-on receiver; null when
     * portraits are hidden for the current track.
     */
    public Bitmap curArtistImage;
    /**
     * One-shot flag set by updatePlaybackState and cleared by shouldUpdatePlaybackState, so each
     * request lets exactly one setPlaybackState call push state.
     */
    public boolean updatePlaybackState;
    /**
     * Set only when a focus loss paused music that was playing, so regaining focus resumes that
     * playback and not music the user paused.
     */
    public boolean isAudioFocusLoss;
    @Nullable
    public AudioManager mAudioManager;
    public AudioFocusRequest mFocusRequest;
    @Nullable
    public AudioFocusChangeListener audioFocusChangeListener;
    @Nullable
    public HeadsetStateBroadcastReceiver mHeadsetStateBroadcastReceiver;
    // 屏幕监听
    @Nullable
    public Lyric lyric;
    /**
     * Last screen broadcast action (screen off, screen on or user present); while it is null,
     * setPlaybackState still runs but setLrcMetadata does not apply lyrics.
     */
    @Nullable
    public String screenEvent;

    // 摇一摇下一曲
    public ShakeDetector mShakeDetector;

    /**
     * Field initializers have already created the receivers by the time this body runs, so the
     * init methods can register them; initSession comes first because later steps and callbacks
     * use mSession, and the MediaService exists before any receiver can call into it.
     */
    public MediaSessionService(MediaBrowserServiceCompat browserService) {
        context = browserService;
        initSession();
        mMediaService = new MediaService(context);
        mMediaService.connectService(null);
        // 初始化媒体通知信息
        defaultArtistImage = ArtistHelper.getDefaultArtist(context);
        // 初始化桌面歌词
        initDesktopLyricService(browserService);
        // 初始化音频焦点
        initAudioFocus();
        // 无线耳机等
        initHeadSetPlug();
        // 屏幕监听
        initScreenEvent();
        // 摇一摇下一曲
        initShakeEvent();
        // 应用启动/切入后台
        initAppRunStateEvent();
        // 歌手头像
        initPortrait();
    }

    private void initSession() {
        // Media buttons are routed to RemoteControlReceiver through this component name.
        ComponentName name = new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName());
        mSession = new MediaSessionCompat(context, MediaSessionService.class.getSimpleName(),
                name, null);
        mSession.setCallback(new MediaSessionCallback());
        // MediaSession通过FLAG来指定类型
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The cast holds because the constructor passes the browser service as context; publishing
        // the token lets browser clients reach this session, and MediaBrowserServiceCompat throws
        // IllegalStateException if a token is set twice on the same service.
        MediaBrowserServiceCompat mediaBrowserServiceCompat = (MediaBrowserServiceCompat) context;
        mediaBrowserServiceCompat.setSessionToken(mSession.getSessionToken());
    }

    /**
     * The lyric service is always created, but it is shown at start only when the saved lyric
     * state is nonzero and either the app is not in the foreground or
     * Utils.isAndroidWindowsSubsystem() is true.
     */
    public final void initDesktopLyricService(MediaBrowserServiceCompat browserService) {
        mDesktopLyricService = new DesktopLyricService(browserService);
        if (SettingPreferences.getDesktopLyricState(context) != 0 &&
                (!Utils.isAppOnForeground(browserService)
                        || Utils.isAndroidWindowsSubsystem())) {
            // 在子系统中，进入应用也显示桌面歌词
            mDesktopLyricService.show();
        }
    }

    public final void initHeadSetPlug() {
        mHeadsetStateBroadcastReceiver = new HeadsetStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        Utils.registerReceiver(context, mHeadsetStateBroadcastReceiver, filter);
    }

    /**
     * On API 26 and later, focus goes through an AudioFocusRequest that accepts delayed gain and
     * asks to be paused rather than ducked; older releases use the listener form. Focus is
     * requested at once, so both fields must be set before the last call.
     */
    public final void initAudioFocus() {
        audioFocusChangeListener = new AudioFocusChangeListener();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setWillPauseWhenDucked(true)
                    .setAcceptsDelayedFocusGain(true)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build();
        }
        requestAudioFocus();
    }

    public final void initScreenEvent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        Utils.registerReceiver(context, screenEventReceiver, intentFilter);
    }

    /**
     * Registers for the shake open and close broadcasts, then arms the detector only if the saved
     * level is positive; a level of zero or less leaves it off until SHAKE_OPEN arrives.
     */
    public final void initShakeEvent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cytevia.greenmusic.SHAKE_OPEN");
        intentFilter.addAction("com.cytevia.greenmusic.SHAKE_CLOSE");
        Utils.registerReceiver(context, shakeEventReceiver, intentFilter);
        mShakeDetector = new ShakeDetector(context, () -> mMediaService.next());
        int shakeLevel = SettingPreferences.getShakeLevel(context);
        if (shakeLevel > 0) {
            mShakeDetector.registerListener(shakeLevel);
        }
    }

    public final void initAppRunStateEvent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cytevia.greenmusic.APP_IN_FOREGROUND");
        intentFilter.addAction("com.cytevia.greenmusic.APP_IN_BACKGROUND");
        Utils.registerReceiver(context, appRunStateReceiver, intentFilter);
    }

    public final void initPortrait() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cytevia.greenmusic.APP_ARTIST_PORTRAIT");
        Utils.registerReceiver(context, portraitEventReceiver, intentFilter);
    }

    /**
     * Relies on initAudioFocus having set mAudioManager and, on API 26 and later, mFocusRequest.
     */
    public void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mAudioManager.requestAudioFocus(mFocusRequest);

        else
            mAudioManager.requestAudioFocus(audioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void toggleDesktopLyric() {
        mDesktopLyricService.toggle();
    }

    public void closeDesktopLyric() {
        mDesktopLyricService.close();
    }

    public void reset() {
        enableSystemLockScreen(false);
    }

    /**
     * Tears down what the constructor set up and releases the session last; a second call makes
     * unregisterReceiver throw IllegalArgumentException for receivers that are already removed.
     */
    public void release() {
        mMediaService.disConnectService();
        mDesktopLyricService.onLyricClosed();
        // 放弃音频焦点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.abandonAudioFocusRequest(mFocusRequest);
        } else {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        }
        context.unregisterReceiver(mHeadsetStateBroadcastReceiver);
        context.unregisterReceiver(shakeEventReceiver);
        mShakeDetector.unregisterListener();
        context.unregisterReceiver(appRunStateReceiver);
        context.unregisterReceiver(portraitEventReceiver);
        // 反注册锁屏监听
        context.unregisterReceiver(screenEventReceiver);
        mSession.setActive(false);
        mSession.release();
    }

    /**
     * Replaces all metadata with the new track's fields, which drops any lyric, art or rating
     * added earlier.
     */
    public void setMetadata(Music music) {
        enableSystemLockScreen(true);
        metadata = createMetadata(music);
        doSetMetadata();
    }

    /**
     * Only on MIUI is a non-null lyric stored, and it is written under a custom metadata key only
     * when the last screen event was screen-on; otherwise it waits in the field until the
     * screen-on receiver replays it. After writing, it pushes the metadata and flags one
     * playback-state refresh.
     */
    public void setLrcMetadata(Lyric lyric) {
        if (lyric == null || !Utils.isMIUI()) return;
        this.lyric = lyric;
        if (Intent.ACTION_SCREEN_ON.equals(screenEvent)) {
            try {
                // Exceptions while copying are printed, and the previous metadata is then pushed
                // unchanged.
                metadata = new MediaMetadataCompat.Builder(metadata)
                        .putString("android.media.metadata.LYRIC", lyric.lrc)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            doSetMetadata();
            updatePlaybackState();
        }
    }

    /**
     * Runs only on API 33 and later. Art is shown when there is no current track, when the track's
     * showPortrait is -1, or when the portrait setting is on, and the default image replaces a
     * null bitmap; otherwise the art key is cleared. For example, a track with showPortrait 0 and
     * the setting off clears the art even when a bitmap is passed.
     */
    public void setImageMetadata(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        Music music = mMediaService.getCurrentQueueItem();
        if (music == null || music.showPortrait == -1 ||
                SettingPreferences.isShowPortrait(context)) {
            curArtistImage = bitmap;
            if (bitmap == null) curArtistImage = defaultArtistImage;
        } else {
            curArtistImage = null;
        }
        try {
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, curArtistImage)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        doSetMetadata();
        updatePlaybackState();
    }

    /**
     * Skipped only on API 19; elsewhere it writes a heart rating that is set exactly when
     * favourite equals 1, then pushes the metadata and flags a state refresh. If an exception
     * occurs, nothing is pushed.
     */
    public void updateRatingMetadata(Music music) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) return;
        try {
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING,
                            RatingCompat.newHeartRating(music.favourite == 1))
                    .build();
            doSetMetadata();
            updatePlaybackState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The session is made active on the first metadata push, and any Throwable is printed so that
     * failures never reach callers.
     */
    public final void doSetMetadata() {
        try {
            if (!mSession.isActive()) mSession.setActive(true);
            mSession.setMetadata(metadata);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null track yields empty metadata. The duration string is parsed as a long, so "215000"
     * gives 215000 and an empty or null string gives 0; a non-numeric string throws
     * NumberFormatException out of this method.
     */
    public final MediaMetadataCompat createMetadata(Music music) {
        if (music == null) {
            return new MediaMetadataCompat.Builder().build();
        }
        long duration = 0;
        if (!TextUtils.isEmpty(music.duration)) {
            duration = Long.parseLong(music.duration);
        }
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, music.album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.title)
                .build();
    }

    // 更新歌曲播放状态
    public void setPlaybackState(int current) {
        // Screen-off returns before the flag is checked, so a pending refresh survives until the
        // screen is on again.
        if (Intent.ACTION_SCREEN_OFF.equals(screenEvent)) {
            return;
        }
        // Example: after updatePlaybackState(), setPlaybackState(1200) pushes one state at
        // position 1200 and clears the flag; later calls push nothing until the flag is set again.
        if (!shouldUpdatePlaybackState()) {
            return;
        }
        doSetPlaybackState(current);
    }

    /**
     * Builds a fresh state each time, so custom actions never pile up; it skips the flag and
     * screen checks and is also called directly by the rating action.
     */
    public final void doSetPlaybackState(int current) {
        playStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        // 控制桌面歌词按钮
        switch (SettingPreferences.getDesktopLyricState(context)) {
            // Each saved lyric state 0, 1 or 2 gives the toggle action its own icon id; any other
            // value adds no lyric button.
            case 0:
                playStateBuilder.addCustomAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", "LYRIC", 2131230891);
                break;
            case 1:
                playStateBuilder.addCustomAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", "LYRIC", 2131230892);
                break;
            case 2:
                playStateBuilder.addCustomAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE", "LYRIC", 2131230890);
                break;
        }
        // 喜欢音乐
        Music music = mMediaService.getCurrentQueueItem();
        // The rating button appears only when there is a current track, and its icon id depends on
        // whether favourite equals 1.
        if (music != null) {
            playStateBuilder.addCustomAction("com.cytevia.greenmusic.NOTIFY_RATTING_TOGGLE", "RATING",
                    music.favourite == 1 ? 2131230914 : 2131230915);
        }
        // Only MediaService state 4 is reported as playing; every other state is reported as
        // paused at the given position with speed 1.0.
        if (mMediaService.getState() == 4) {
            playStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, current, 1.0f);
        } else {
            playStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, current, 1.0f);
        }
        playState = playStateBuilder.build();
        mSession.setPlaybackState(playState);
    }

    public void updatePlaybackState() {
        updatePlaybackState = true;
    }

    public final boolean shouldUpdatePlaybackState() {
        if (updatePlaybackState) {
            updatePlaybackState = false;
            return true;
        }
        return false;
    }

    /**
     * Both sets allow rating, seeking, play/pause and skipping; while playing, PAUSE is offered,
     * and otherwise PLAY.
     */
    public final long getAvailableActions() {
        return mMediaService.isPlaying() ?
                PlaybackStateCompat.ACTION_SET_RATING | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT :
                PlaybackStateCompat.ACTION_SET_RATING | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
    }

    public MediaSessionCompat getSession() {
        return mSession;
    }

    public void enableSystemLockScreen(boolean enable) {
    }

    public class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * The lyric toggle is rebroadcast to the app and requests one state refresh, so the next
         * setPlaybackState rebuilds the lyric button; the rating toggle flips favourite through
         * onSetRating and pushes state at once with the current position.
         */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            if ("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE".equals(action)) {
                context.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE"));
                updatePlaybackState();
            }
            if ("com.cytevia.greenmusic.NOTIFY_RATTING_TOGGLE".equals(action)) {
                Music music = mMediaService.getCurrentQueueItem();
                if (music != null) {
                    onSetRating(RatingCompat.newHeartRating(music.favourite != 1));
                    doSetPlaybackState(mMediaService.getCurrentPosition());
                }
            }
        }

        @Override
        public void onPlay() {
            mMediaService.play();
        }

        /**
         * Acts as a toggle, because a pause command that arrives while nothing is playing starts
         * playback.
         */
        @Override
        public void onPause() {
            if (mMediaService.isPlaying()) mMediaService.pause();
            else onPlay();
        }

        @Override
        public void onSkipToNext() {
            mMediaService.next();
        }

        @Override
        public void onSkipToPrevious() {
            mMediaService.prev();
        }

        /**
         * The position is narrowed to int, so values above Integer.MAX_VALUE wrap.
         */
        @Override
        public void onSeekTo(long pos) {
            mMediaService.seekTo((int) pos);
        }

        /**
         * A null current track ignores the rating. The clone is taken before favourite changes, so
         * updateQueueItem receives both the old and the updated track after the change is saved,
         * and the reload broadcast carries this class's simple name in its from extra.
         */
        @Override
        public void onSetRating(RatingCompat rating) {
            Music music = mMediaService.getCurrentQueueItem();
            if (music == null) return;
            Music oldMusic = music.clone();
            music.favourite = rating.hasHeart() ? 1 : 0;
            MusicManager.getInstance().updateMusic(context, music);
            mMediaService.updateQueueItem(oldMusic, music);
            Intent intent = new Intent("com.cytevia.greenmusic.RELOAD_MUSIC");
            intent.putExtra("from", MediaSessionService.class.getSimpleName());
            context.sendBroadcast(intent);
        }
    }

    public class HeadsetStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Output becoming noisy, such as headphones being unplugged, pauses playback only if
            // music is playing.
            if (Objects.equals(intent.getAction(), AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (mMediaService.isPlaying()) {
                    mMediaService.pause();
                }
            }
        }
    }

    public class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Permanent and transient loss are handled alike, and other focus changes are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mMediaService.isPlaying()) {
                        isAudioFocusLoss = true;
                        mMediaService.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Playback resumes only if this listener caused the pause and MediaService
                    // reports state 5; otherwise the flag stays set, so a later gain can still
                    // resume.
                    if (isAudioFocusLoss) {
                        if (mMediaService.getState() == 5) {
                            isAudioFocusLoss = false;
                            mMediaService.play();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Keeps screenEvent current, and on screen-on replays the stored lyric and art, because
     * setLrcMetadata skips lyric updates while the screen is not on.
     */
    public BroadcastReceiver screenEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            screenEvent = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(screenEvent)) {
                // 亮屏重新设置歌词信息
                setLrcMetadata(lyric);
                // 重新设置专辑封面
                setImageMetadata(curArtistImage);
            }
        }
    };

    /**
     * SHAKE_OPEN rereads the saved level on each broadcast, so a changed level takes effect the
     * next time shaking is reopened.
     */
    public final BroadcastReceiver shakeEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.cytevia.greenmusic.SHAKE_OPEN":
                    mShakeDetector.registerListener(SettingPreferences.getShakeLevel(context));
                    break;

                case "com.cytevia.greenmusic.SHAKE_CLOSE":
                    mShakeDetector.unregisterListener();
                    break;
            }
        }
    };

    /**
     * Ignores the intent's contents and asks MediaService to update the current queue item with
     * itself.
     */
    public final BroadcastReceiver portraitEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mMediaService.updateQueueItem(mMediaService.getCurrentQueueItem(),
                    mMediaService.getCurrentQueueItem());
        }
    };

    /**
     * Forwards app foreground and background broadcasts to the desktop lyric service and ignores
     * other actions.
     */
    public final BroadcastReceiver appRunStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.cytevia.greenmusic.APP_IN_FOREGROUND":
                    mDesktopLyricService.appInForeground();
                    break;

                case "com.cytevia.greenmusic.APP_IN_BACKGROUND":
                    mDesktopLyricService.appInBackground();
                    break;
            }
        }
    };
}
