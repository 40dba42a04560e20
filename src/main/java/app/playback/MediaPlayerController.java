/*
 * Drives a single MediaPlayer through a queue of Music entries for the playback service, tracking
 * an integer playback state, the saved position and the current song, and reporting changes
 * through the service's listener callbacks. play starts asynchronous preparation, and onPrepared
 * calls resume, which either starts at once or seeks first and lets onSeekComplete start.
 * Completion, errors and some info events advance through playNext, whose choice depends on
 * repeatMode. Song changes also trigger loadLyrics and loadSongInfo, which use a background thread
 * and a lazily created single-thread executor. release(true) drops the player and the executor,
 * and both are rebuilt on next use.
 */
package app.playback;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cytevia.music.R;
import com.cytevia.music.service.MusicPlaybackService;

import app.util.StringUtils;
import app.audio.AudioFocusHelper;
import app.lyrics.LyricsLoader;
import app.media.PlaybackParamsUtil;
import app.task.DelayedTask;
import app.runner.LyricsCallback;
import app.task.ProgressRunnable;
import app.model.ArtistPortrait;
import app.model.Folder;
import app.model.Music;
import app.music.MusicRepository;
import app.listener.MediaInfoCallback;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import app.cover.CoverFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaPlayerController implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {
    /**
     * Posted to handler when playback starts or a seek completes. pause, playNext, removeSong and
     * release remove it before they change state.
     */
    public final ProgressRunnable progressTask;
    public final MusicPlaybackService service;
    /**
     * Volatile, so threads that read it see the latest write. Traced through this class:
     * reloadCurrent sets 0, preparing a new song sets 1, onPrepared sets 2, resume sets 3 before
     * seeking, starting sets 4, pause sets 5 and release sets 6. 7 is only ever read.
     */
    public volatile int playbackState;
    public MediaPlayer player;
    public final Handler handler = new Handler();
    /**
     * The saved offset in milliseconds. resume compares it with the player's position to decide
     * whether a seek is needed before starting.
     */
    public volatile int position;
    public int repeatMode;
    public AudioAttributes audioAttributes;
    /**
     * Set only by onCompletion, so that playNext in repeat mode 0 can stop at the queue's end
     * instead of wrapping. playNext clears it each time.
     */
    public boolean autoAdvance = false;
    public volatile ArrayList playlist;
    public volatile Music currentSong;
    public Music emptySong;
    public MusicPlaybackService listener;
    /**
     * Recomputed from playlist after each removal, so it tracks the queue's current contents.
     */
    public int playlistHash;
    public LyricsLoader lyricsLoader;
    public Folder currentLyrics;
    public ExecutorService executor;
    public final Handler uiHandler = new Handler();

    public MediaPlayerController(MusicPlaybackService service) {
        progressTask = new ProgressRunnable(17, this);
        this.service = service;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        }
    }

    // Clones the song and gives it a fresh "insert" id so it can sit in the queue twice.
    public static Music makeUniqueCopy(Music original) {
        Music copy = original.clone();
        String id = copy.musicId;
        // Any earlier suffix is cut off first, so copying a copy never stacks suffixes. For
        // example, id 42insert123 becomes 42insert followed by the current milliseconds.
        String baseId = id.contains("insert") ?
                id.substring(0, id.indexOf("insert")) : id;
        copy.musicId = StringUtils
                .concat(baseId, "insert")
                .append(System.currentTimeMillis())
                .toString();
        return copy;
    }

    public final void openAudioEffectSession() {
        // Only when apply_audio_effect is on (it defaults to off), the standard open-session
        // broadcast carries the session id and package, so that audio effect apps can attach to
        // this player.
        if (AppUtils.getPreferences(service).getBoolean("apply_audio_effect", false)) {
            Intent open = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            open.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            open.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, service.getPackageName());
            service.sendBroadcast(open);
        }
    }

    /**
     * Does nothing without a player. A player that is already running only gets state 4 set again,
     * and every path ends by reporting the state to the listener.
     */
    public final void resume() {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            playbackState = 4;
        } else {
            // Example: after prepare the player sits at 0, so a saved position of 30000 takes the
            // seek branch, and onSeekComplete then sees state 3 and starts playback. When the
            // positions are equal, playback starts here without a seek.
            if (position == player.getCurrentPosition()) {
                player.start();
                playbackState = 4;
                handler.post(progressTask);
                applyPlaybackParams();
            } else {
                playbackState = 3;
                player.seekTo(position);
            }
        }
        listener.onPlayStateChanged(playbackState);
    }

    public final Music getDefaultSong() {
        // A placeholder sent to the listener when the queue runs out. It is built once and reused.
        if (emptySong == null) {
            emptySong = new Music();
            emptySong.musicId = "000000000";
            emptySong.title = "";
            emptySong.artist = "";
            emptySong.album = "";
            emptySong.duration = "0";
            emptySong.data = "";
            emptySong.dateAdded = 0;
            emptySong.dateModified = 0;
            emptySong.favourite = 0;
            emptySong.lrc = "";
            emptySong.size = 0;
        }

        return emptySong;
    }

    public final void removeSong(Music removed) {
        if (playlist == null || removed == null) {
            return;
        }

        if (removed.equals(currentSong)) {
            if (playbackState == 4) {
                playbackState = 6;
                handler.removeCallbacks(progressTask);
                // The next song is picked before the removal, while the current index still points
                // at the removed entry.
                Music next = getNextSong();
                playlist.remove(removed);
                currentSong = null;
                position = 0;

                // A null next, or a next equal to the removed song as in a one-entry queue, tears
                // down the player, lyric and portrait state and hides the notification.
                if (next == null || next.equals(removed)) {
                    CallbackDispatcher.getInstance().release();
                    listener.onSongChanged(getDefaultSong(), false);
                    listener.onLyricChanged(null);
                    listener.onErrorOccurred(null);
                    listener.onBufferChanged(0, 0);
                    listener.onPlayStateChanged(playbackState);

                    release(true);
                    currentSong = null;
                    listener.onPlaybackFinished();
                    AppUtils.setNotificationVisible(service, false);
                } else {
                    // With currentSong cleared and the state at 6, play treats next as a new song
                    // and prepares it from position 0.
                    play(next);
                }
            } else {
                // Outside state 4, the next song only becomes current through reloadCurrent, which
                // sets state 0 and does not start playback.
                currentSong = getNextSong();
                playlist.remove(removed);
                position = 0;

                if (currentSong == null || currentSong.equals(removed)) {
                    CallbackDispatcher.getInstance().release();
                    listener.onSongChanged(getDefaultSong(), false);
                    listener.onLyricChanged(null);
                    listener.onErrorOccurred(null);
                    listener.onBufferChanged(0, 0);

                    release(true);
                    currentSong = null;
                    listener.onPlaybackFinished();
                    AppUtils.setNotificationVisible(service, false);
                } else {
                    reloadCurrent();
                }
            }
        } else {
            // Removing a song that is not current leaves playback untouched, and only the queue
            // changes.
            playlist.remove(removed);
        }

        if (playlist != null) {
            playlistHash = playlist.hashCode();
        }
    }

    public final void scheduleProgressUpdate(final ArtistPortrait portrait) {
        uiHandler.postDelayed(
                new DelayedTask(this, 5, portrait),
                50);
    }

    public final int getAudioSessionId() {
        // Returns 0 when there is no player, and that 0 is also what openAudioEffectSession would
        // broadcast.
        return player != null ? player.getAudioSessionId() : 0;
    }

    public final int getCurrentPosition() {
        // State 0 keeps the saved position instead of overwriting it with the player's, so play
        // can later restore it by seeking.
        if (player != null &&
                playbackState != 0) {
            position = player.getCurrentPosition();
        }
        return position;
    }

    public final int getCurrentIndex() {
        if (playlist != null && currentSong != null) {
            // indexOf relies on Music.equals. It returns -1 when the current song is no longer in
            // the queue.
            return playlist.indexOf(currentSong);
        }
        return -1;
    }

    public final int getDuration() {
        // In states 0, 1 and 6 the song's stored duration string is parsed instead of asking the
        // player. For example, "215000" gives 215000 and an empty string gives 0.
        if (player != null &&
                playbackState != 1 &&
                playbackState != 6 &&
                playbackState != 0) {
            return player.getDuration();
        }
        if (currentSong != null) {
            String duration = currentSong.duration;
            return Integer.parseInt(
                    TextUtils.isEmpty(duration) ? "0" : duration);
        }
        return 0;
    }

    public final Music getNextSong() {
        List songs = playlist;
        if (songs == null || songs.isEmpty()) {
            return null;
        }
        int currentIdx = getCurrentIndex();
        // A current song missing from the queue counts as index 0, so the second entry is
        // returned. The last entry wraps to the first, so index 2 of 3 gives index 0.
        if (currentIdx == -1) {
            currentIdx = 0;
        }
        Music next;
        if (currentIdx == songs.size() - 1) {
            next = (Music) songs.get(0);
        } else {
            next = (Music) songs.get(currentIdx + 1);
        }
        return next;
    }

    public final void playNext() {
        pause();
        playbackState = 6;
        handler.removeCallbacks(progressTask);

        Music nextSong = null;
        List songs = playlist;
        if (songs != null && !songs.isEmpty()) {
            int size = songs.size();
            int currentIdx = getCurrentIndex();
            if (currentIdx == -1) {
                currentIdx = 0;
            }

            switch (repeatMode) {
                case 0:
                    // Mode 0 stops after the last entry only when the previous song finished by
                    // itself. A manual skip from the last entry wraps to the first.
                    if (autoAdvance && currentIdx == size - 1) {
                        pause();
                        // The null choice reaches play(null), which releases the player and leaves
                        // the last entry as current.
                        nextSong = null;
                    } else {
                        nextSong = (Music) songs.get(
                                currentIdx == size - 1 ? 0 : currentIdx + 1);
                    }
                    autoAdvance = false;
                    break;
                case 1:
                    // A queued "insert" copy right after the current song wins over a random pick.
                    do {
                        if (currentIdx < size - 1 &&
                                (nextSong = (Music) songs.get(
                                        currentIdx + 1)) != null &&
                                nextSong.musicId.contains("insert")) {
                            break;
                        }
                        // Otherwise any entry may be picked at random, including the current one.
                        nextSong = (Music) songs.get(
                                new Random().nextInt(size));
                        break;
                    } while (true);
                    break;
                // Modes 2 and 3 both step forward and wrap. Mode 2 does not reach here on
                // completion, because onCompletion loops the song instead.
                case 2:
                case 3:
                    if (currentIdx == size - 1) {
                        nextSong = (Music) songs.get(0);
                        break;
                    }
                    nextSong = (Music) songs.get(currentIdx + 1);
                    break;
            }
        }

        autoAdvance = false;
        // Clearing currentSong makes play treat the choice as a new song even when it equals the
        // previous one, as happens with a one-entry queue.
        currentSong = null;
        position = 0;
        play(nextSong);
    }

    public final void pause() {
        handler.removeCallbacks(progressTask);

        // The player is paused and the position saved only in states 4 and 7. In other states the
        // stored position stays as it was.
        if ((playbackState == 4 ||
                playbackState == 7) &&
                player != null &&
                player.isPlaying()) {
            player.pause();
            position = player.getCurrentPosition();
        }

        // release(false) only stops progress updates and keeps the player, so a later resume
        // continues from position.
        release(false);
        playbackState = 5;
        listener.onPlayStateChanged(playbackState);
        listener.onBufferChanged(position, getDuration());
    }

    public final void play(Music song) {
        // Null means there is nothing to play. The player is released fully, and the last queue
        // entry becomes current.
        if (song == null) {
            release(true);
            if (playlist != null && !playlist.isEmpty()) {
                currentSong = (Music) playlist.get(playlist.size() - 1);
            }
            return;
        }

        MediaSessionController session = service.mediaSessionHelper;
        if (Build.VERSION.SDK_INT >= 26) {
            // Audio focus is requested on every play call: through the focus request object on API
            // 26 and later, and through the stream-based call otherwise.
            AudioFocusHelper.requestAudioFocus(session.audioManager, session.focusRequest);
        } else {
            session.audioManager.requestAudioFocus(session.audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        boolean sameSong = song.equals(currentSong);

        // Calling play with the current song toggles playback. States 5 and 7 resume, and any
        // other state pauses.
        if (playbackState != 0 &&
                sameSong &&
                player != null) {
            if (playbackState == 5 ||
                    playbackState == 7) {
                resume();
            } else {
                pause();
            }
            return;
        }

        try {
            if (player == null) {
                // The player is created lazily with a partial wake lock, so playback continues
                // with the screen off. An existing player is reset for reuse instead.
                player = new MediaPlayer();
                player.setWakeMode(
                        service.getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnBufferingUpdateListener(this);
                player.setOnSeekCompleteListener(this);
            } else {
                player.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentSong = song;
        // In state 0 the saved position is kept for the same song. Once prepared, resume() finds it
        // differs from the player's 0 and seeks there, which restores the offset after reloadCurrent.
        if (playbackState == 0 || sameSong) {
            if (!sameSong) {
                position = 0;
                listener.onSongChanged(song, false);
                loadLyrics();
                loadSongInfo();
            } else {
                playbackState = 1;
                listener.onPlayStateChanged(playbackState);
            }
        } else {
            // A different song in any state other than 0 restarts at 0, clears the buffer display
            // and reloads lyrics and artwork.
            position = 0;
            playbackState = 1;
            listener.onSongChanged(song, false);
            listener.onPlayStateChanged(playbackState);
            listener.onBufferChanged(0, 0);
            loadLyrics();
            loadSongInfo();
        }

        try {
            if (Build.VERSION.SDK_INT >= 21) {
                player.setAudioAttributes(audioAttributes);
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            player.setDataSource(song.data);
            // prepareAsync returns at once. onPrepared continues by calling resume once
            // preparation ends.
            player.prepareAsync();
            openAudioEffectSession();
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(
                    service,
                    service.getString(R.string.music_file_not_available,
                            song.data));

            // The unreadable file is reported to the user. If FileUtils judges the record stale,
            // it is also deleted from the repository and removed from the queue.
            if (FileUtils.isStaleRecord(service, song.data)) {
                MusicRepository.getInstance()
                        .deleteMusic(service, song.musicId);
                removeSong(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(
                    service,
                    service.getString(R.string.music_file_not_available,
                            song.data));
            // Posted, as the player's own errors arrive, so a skip that fails again cannot recurse.
            handler.post(() -> onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    public final void reloadCurrent() {
        // Shows the current song and its saved position without preparing the player. State 0
        // makes the next play call for the same song keep that position.
        playbackState = 0;
        listener.onSongChanged(currentSong, false);
        listener.onBufferChanged(getCurrentPosition(), getDuration());
        listener.onPlayStateChanged(playbackState);
        loadSongInfo();
        loadLyrics();
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onProgressChanged(percent, getDuration());
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Repeat mode 2 loops the same song. Other modes advance, and they set autoAdvance so that
        // mode 0 can stop at the queue's end.
        if (repeatMode != 2) {
            mp.setLooping(false);
            autoAdvance = true;
            playNext();
        } else {
            mp.setLooping(true);
            mp.start();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        // It skips to the next song only while a network is connected.
        release(true);
        if (AppUtils.isNetworkAvailable(service))
            playNext();
        return true;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Each listed info code, and any other code whose extra is 0, skips to the next song.
        // Returning true reports the info as handled.
        switch (what) {
            case 1:
            case 700:
            case 703:
            case 800:
            case 804:
            case 901:
                playNext();
                break;
            default:
                if (extra == 0) {
                    playNext();
                }
                break;
        }
        return true;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // A pause while preparing set state 5; the prepared song then waits for play.
        if (playbackState != 5) {
            playbackState = 2;
            resume();
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        // The position after the seek is saved and shown before the state is checked.
        position = mp.getCurrentPosition();
        listener.onBufferChanged(position, getDuration());
        if (playbackState == 3) {
            player.start();
            playbackState = 4;
            listener.onPlayStateChanged(playbackState);
            handler.post(progressTask);
            applyPlaybackParams();
        } else if (playbackState == 4) {
            // A seek during playback keeps state 4 and only restarts the progress updates.
            handler.post(progressTask);
        }
    }

    public final void release(boolean cleanup) {
        handler.removeCallbacks(progressTask);
        // The state becomes 6 either way. Only cleanup drops the executor and the player, which
        // loadSongInfo and play recreate on demand.
        playbackState = 6;

        if (cleanup) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
        }
    }

    public final void applyPlaybackParams() {
        // Does nothing below API 23, where PlaybackParams is unavailable, and also does nothing in
        // state 0 or without a player or current song.
        if (player == null ||
                currentSong == null ||
                playbackState == 0 ||
                Build.VERSION.SDK_INT < 23) {
            return;
        }

        int defaultSpeed = 100;
        // A global value other than -1 takes precedence. Otherwise the song's own percent value
        // applies, with empty or "1" meaning 100. For example, "150" gives a speed of 1.5.
        int speed = AppUtils.getPreferences(service)
                .getInt("apply_play_param_speed_all", -1);
        if (speed == -1) {
            speed = !TextUtils.isEmpty(currentSong.playSpeed) &&
                    !"1".equals(currentSong.playSpeed) ?
                    Integer.parseInt(currentSong.playSpeed) :
                    defaultSpeed;
        }

        int defaultPitch = 100;
        // Pitch follows the same rule but reads the song's onlineData field. For example, a global
        // value of 80 gives a pitch of 0.8.
        int pitch = AppUtils.getPreferences(service)
                .getInt("apply_play_param_pitch_all", -1);
        if (pitch == -1) {
            pitch = !TextUtils.isEmpty(currentSong.onlineData) &&
                    !"1".equals(currentSong.onlineData) ?
                    Integer.parseInt(currentSong.onlineData) :
                    defaultPitch;
        }

        PlaybackParams params = player.getPlaybackParams();
        PlaybackParamsUtil.setPlaybackSpeed(params, speed / 100.0f);
        PlaybackPitchUtil.setPlaybackPitch(params, pitch / 100.0f);
        player.setPlaybackParams(params);
    }

    public final void setRepeatMode(int mode) {
        repeatMode = mode;
        listener.onPlayModeChanged(mode);
        // Looping is turned off except in state 2. onCompletion turns it back on when the mode is
        // 2.
        if (playbackState != 2 &&
                player != null) {
            player.setLooping(false);
        }
    }

    public final void setVolume(float left, float right) {
        // Volume changes are ignored without a player or outside states 4, 5 and 7.
        if (player != null &&
                (playbackState == 4 ||
                        playbackState == 5 ||
                        playbackState == 7)) {
            player.setVolume(left, right);
        }
    }

    public final void loadSongInfo() {
        if (executor == null) {
            // The executor is rebuilt here after release(true) has shut it down.
            executor = Executors.newSingleThreadExecutor();
        }

        Music song = currentSong;
        // Sets the shared blur value from the song before any artwork loads.
        AppUtils.currentBackgroundBlur = song.backgroundBlur;

        // When showPortrait is 0 or below and the dispatcher already holds a portrait for the same
        // artist, only DelayedTask 6 runs and no new fetch starts. The payload is read under the
        // dispatcher's lock.
        if (song.showPortrait <= 0) {
            CallbackDispatcher dispatcher = CallbackDispatcher.getInstance();
            String artist = song.artist;
            boolean matching;
            synchronized (dispatcher) {
                ArtistPortrait loaded = (ArtistPortrait) dispatcher.payload;
                matching = loaded != null && loaded.singer.equals(artist);
            }
            // The portrait for this artist is already loaded.
            if (matching) {
                executor.execute(new DelayedTask(this, 6, song));
                return;
            }
        }

        // Otherwise the old portrait is dropped and the listener's error is cleared before a new
        // ArtistPortrait is built.
        CallbackDispatcher.getInstance().release();
        listener.onErrorOccurred(null);

        final ArtistPortrait portrait = new ArtistPortrait(
                service,
                song.artist);

        // Without a local path, ArtworkLoadTask runs with flag 0, and CoverFetcher also fetches
        // remotePortraitUrl, reporting through MediaInfoCallback. With a local path, only
        // ArtworkLoadTask runs, with flag 1.
        if (TextUtils.isEmpty(portrait.localPortraitPath)) {
            executor.execute(new ArtworkLoadTask(
                    this,
                    portrait,
                    song,
                    0));

            new CoverFetcher(portrait).fetch(
                    service,
                    new MediaInfoCallback(this, portrait, song),
                    portrait.remotePortraitUrl);
        } else {
            executor.execute(new ArtworkLoadTask(
                    this,
                    portrait,
                    song,
                    1));
        }
    }

    public final void loadLyrics() {
        final Music song = currentSong;

        // Cached lyrics are reused only when they hold a music list, showLyric is 0, a loader
        // exists and its key matches this song's. Otherwise the listener first receives null.
        if (currentLyrics == null ||
                currentLyrics.musicList == null ||
                song.showLyric != 0 ||
                lyricsLoader == null ||
                !LyricsLoader.getLyricsKey(service, song)
                        .equals(lyricsLoader.lyricsFolder)) {
            currentLyrics = null;
            listener.onLyricChanged(null);

            // A showLyric value of 1 leaves the lyrics cleared and loads nothing.
            if (song.showLyric == 1) {
                return;
            }

            lyricsLoader = new LyricsLoader(new LyricsCallback(10, this));

            Music current = currentSong;
            if (current != null) {
                lyricsLoader.music = current;
                // The loader keeps the song and its key so that a later call can compare keys. The
                // load itself runs on a new thread.
                lyricsLoader.lyricsFolder = LyricsLoader.getLyricsKey(service, current);
                new Thread(new androidx.emoji2.text.l_2(lyricsLoader, current, service, 3)).start();
            }
        } else {
            listener.onLyricChanged(currentLyrics);
        }
    }
}
