/*
 * Lets UI code query and drive a bound music playback service through one object. connect starts
 * the service, as a foreground service on API 26 and later, and binds it. The binding field is
 * filled later by the connection callback, and each query falls back to a default (0, -1, null or
 * false) while it is null. Queue edits go straight to the engine's playlist, and additions
 * recompute playlistHash from its contents. disconnect clears the stored callback and unbinds only
 * if connect has bound.
 */
package app.playback.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.cytevia.music.service.MusicPlaybackService;

import java.util.ArrayList;

import app.model.Folder;
import app.model.Music;
import app.playback.BackgroundExecutor;
import app.playback.MediaPlayerController;
import app.playback.MusicServiceConnection;
import app.playback.PlaybackBinder;
import app.playback.PlaybackListener;
import app.playback.PlaylistHandler;
import app.playback.PlaylistReadyListener;
import app.compat.TaskRunnable;
import app.ui2.AppUtils;

/**
 * Client of MusicPlaybackService: starts and binds the service and forwards playback calls to its
 * binder.
 */
public final class PlaybackClient {

    public static boolean sReady = false;
    public static boolean sPaused = false;

    // layout holds the play history restored on the first connection (x_2 kind 10).
    public final Object context;
    /**
     * The same MusicServiceConnection instance is passed to both bindService and unbindService, so
     * it is created once and kept final.
     */
    public final Object connection;
    /**
     * Guards connect and disconnect so the service is started and bound only once per connection,
     * and unbound only when it was bound.
     */
    public boolean bound;
    /**
     * Holds a PlaybackBinder and is cast on each use.
     */
    public Object binding;
    public Object items;
    public Object layout;
    public boolean active;
    public Object handler;

    /**
     * binding stays null until the service connection sets it, so every playback
     * call below is a no-op or returns a default until then.
     */
    public PlaybackClient(Context context) {
        this.handler = new Handler(new PlaylistHandler(this));
        this.connection = new MusicServiceConnection(this);
        this.context = context;
    }

    /**
     * A listener already present is not added twice. A null listener, or a call made before
     * binding, is ignored.
     */
    public final void addListener(PlaybackListener listener) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null && listener != null) {
            MusicPlaybackService service = binder.service;
            if (!service.listeners.contains(listener)) {
                service.listeners.add(listener);
            }
        }
    }

    /**
     * items is replaced on every call, even when already bound. Only the first call after
     * construction or disconnect starts and binds the service.
     */
    public final void connect(PlaylistReadyListener playlist) {
        items = playlist;
        if (!bound) {
            bound = true;
            Context context = (Context) this.context;
            Intent serviceIntent = new Intent(context, MusicPlaybackService.class);

            // From API 26, a background start must use startForegroundService, and the platform
            // then expects the service to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            // BIND_AUTO_CREATE creates the service if it is not running, so binding works even if
            // the start above has not yet finished.
            context.bindService(serviceIntent,
                    (MusicServiceConnection) this.connection,
                    Context.BIND_AUTO_CREATE);
        }

    }

    public final int getDuration() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.getDuration() : 0; }
    public final int getPosition() { return binding != null ? ((PlaybackBinder) binding).getPosition() : 0; }
    public final Music getCurrentSong() { return binding != null ? ((PlaybackBinder) binding).getCurrentSong() : null; }
    /**
     * -1 signals that there is no index while unbound.
     */
    public final int getCurrentIndex() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.getCurrentIndex() : -1; }
    public final int getPlayMode() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.repeatMode : 0; }
    public final Folder getPlaylistInfo() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.currentLyrics : null; }
    public final int getPlaybackState() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.playbackState : 0; }
    public final int getPlaylistId() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.playlistHash : -1; }
    public final int getProgress() { return binding != null ? ((PlaybackBinder) binding).getPlayMode() : 0; }
    public final boolean isPlaying() { return binding != null && ((PlaybackBinder) binding).isPlaying(); }
    public final int getAudioSessionId() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.getAudioSessionId() : 0; }

    /**
     * Inserts a copy directly after the current song. For example, with current index 2 the copy
     * goes to index 3, and the songs after it shift up by one.
     */
    public final void addNext(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            MusicPlaybackService service = binder.service;
            MediaPlayerController engine = service.playbackEngine;
            Music copy = MediaPlayerController.makeUniqueCopy(song);
            if (engine.playlist == null) {
                engine.playlist = new ArrayList<>();
            }
            int current = engine.getCurrentIndex();
            engine.playlist.add(current + 1, copy);
            // Recomputed from the list contents, so playlistHash tracks the edited queue rather
            // than a caller-supplied id.
            engine.playlistHash = engine.playlist.hashCode();
            // Hands the service to a background task after the queue changes.
            BackgroundExecutor.instance.executor.execute(new TaskRunnable(25, service));
        }
    }

    /**
     * Appends the copy at the end of the queue. Unlike addNext, no background task is posted.
     */
    public final void addSong(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            MediaPlayerController engine = binder.service.playbackEngine;
            Music copy = MediaPlayerController.makeUniqueCopy(song);
            if (engine.playlist == null) {
                engine.playlist = new ArrayList<>();
            }
            engine.playlist.add(copy);
            engine.playlistHash = engine.playlist.hashCode();
        }
    }

    /**
     * items and active are cleared even when not bound. binding itself is left as it is here.
     */
    public void disconnect() {
        this.items = null;
        this.active = false;
        if (this.bound) {
            this.bound = false;
            MusicServiceConnection serviceConnection = (MusicServiceConnection) this.connection;
            ((Context) this.context).unbindService(serviceConnection);
        }
    }

    /**
     * Forwarded only when a current song exists. The position goes to the engine listener's
     * onPlaylistChanged rather than to the player.
     */
    public final void playAt(int position) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            MediaPlayerController engine = binder.service.playbackEngine;
            if (engine.currentSong != null) {
                engine.listener.onPlaylistChanged(position);
            }
        }
    }

    public final void playSong(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null && song != null) {
            binder.service.playbackEngine.play(song);
        }
    }

    /**
     * Drops the song from the service's queue; removing the current song moves on to the next one.
     */
    public final void remove(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            binder.service.playbackEngine.removeSong(song);
        }
    }

    public final void removeListener(PlaybackListener listener) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            binder.service.listeners.remove(listener);
        }
    }

    /**
     * With a player in a non-zero state, the player is seeked directly. Otherwise the position is
     * stored on the engine for later and reported to the listener with the current duration.
     */
    public final void seekTo(int position) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            MusicPlaybackService service = binder.service;
            MediaPlayerController engine = service.playbackEngine;
            if (engine.player != null && engine.playbackState != 0) {
                // In state 4, the pending progressTask is removed before seeking.
                if (engine.playbackState == 4) {
                    engine.handler.removeCallbacks(engine.progressTask);
                }
                engine.player.seekTo(position);
            } else {
                engine.position = position;
                engine.listener.onBufferChanged(engine.position, engine.getDuration());
            }
            // Persists the position read back from the binder, not the requested value, under the
            // music_play_position key.
            AppUtils.putInt(binder.getPosition(), service, "music_play_position");
        }
    }

    /**
     * Only replaces the engine field. No playback starts and no listener is notified.
     */
    public final void setCurrentSong(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null && song != null) {
            MusicPlaybackService service = binder.service;
            MediaPlayerController engine = service.playbackEngine;
            engine.currentSong = song;
        }
    }

    /**
     * playlistId is stored as playlistHash as given, not computed. The engine is released before
     * the caller's list object itself becomes the queue.
     */
    public final void setPlaylist(ArrayList songs, int playlistId) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null && songs != null) {
            MusicPlaybackService service = binder.service;
            MediaPlayerController engine = service.playbackEngine;
            engine.playlistHash = playlistId;
            engine.release(false);
            engine.playlist = songs;
            BackgroundExecutor.instance.executor.execute(new TaskRunnable(25, service));
        }
    }

    /**
     * The slot is located with indexOf(newSong), so the match depends on Music equality. Further
     * updates happen only when the replaced song's musicId equals the current song's.
     */
    public final void replaceSong(Music oldSong, Music newSong) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder == null) {
            return;
        }
        MediaPlayerController engine = binder.service.playbackEngine;

        if (engine.playlist != null
                && oldSong != null && newSong != null) {

            int idx = engine.playlist.indexOf(newSong);
            if (idx != -1) {
                engine.playlist.set(idx, newSong);

                if (engine.currentSong != null
                        && newSong.musicId.equals(engine.currentSong.musicId)) {

                    engine.currentSong = newSong;
                    engine.listener.onSongChanged(newSong, true);

                    // Lyrics are reloaded only when the showLyric flag changed. For example, if it
                    // was false on oldSong and is true on newSong, loadLyrics runs.
                    if (oldSong.showLyric != newSong.showLyric)
                        engine.loadLyrics();

                    // Song info is reloaded only when the showPortrait flag differs between
                    // oldSong and newSong.
                    if (oldSong.showPortrait != newSong.showPortrait)
                        engine.loadSongInfo();
                }
            }
        }
    }

    /**
     * Delegates to the binder's fadeOutAndStop. The call does nothing before binding.
     */
    public void stopPlayback() {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            binder.fadeOutAndStop();
        }
    }
}
