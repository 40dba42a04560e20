/*
 * Binder handed to clients of the playback service; it exposes queries and commands that work on
 * the service's playbackEngine and its volume scheduler. Queries read engine fields directly. play
 * and playNext start a song on the engine and then fade the volume in through a VolumeSetter.
 * fadeOutAndStop drives a one-second fade through the scheduler's animator slots. shutdown saves
 * the position and history, then ends the service and its process.
 */
package app.playback;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Process;

import app.model.Music;
import app.music.MusicRepository;
import app.ui2.AppUtils;

import callbacks.AnimatorEnd;

import com.cytevia.music.service.MusicPlaybackService;

import java.util.List;
import java.util.Random;

import listeners.AnimatorUpdate;

import tasks.FadeCallback;

import volume.BitmapPair;

public final class PlaybackBinder extends Binder {
    public final MusicPlaybackService service;

    public PlaybackBinder(MusicPlaybackService service) {
        this.service = service;
    }

    public final int getPosition() {
        return service.playbackEngine.getCurrentPosition();
    }

    public final Music getCurrentSong() {
        return service.playbackEngine.currentSong;
    }

    public final int getPlayMode() {
        return service.playbackEngine.playbackState;
    }

    /**
     * Reports false while no MediaPlayer exists.
     */
    public final boolean isPlaying() {
        MediaPlayer mp = service.playbackEngine.player;
        return mp != null && mp.isPlaying();
    }

    /**
     * Acts as a toggle: if the state is already 7, it restarts playback through play
     * instead of fading again.
     */
    public final void fadeOutAndStop() {
        if (service.playbackEngine.playbackState == 7) {
            play();
            return;
        }
        // State 7 is stored and announced before the fade begins, so a second call during the fade
        // takes the play branch.
        service.playbackEngine.playbackState = 7;
        MusicPlaybackService musicPlaybackService = service;
        musicPlaybackService.onPlayStateChanged(musicPlaybackService.playbackEngine.playbackState);
        BitmapPair pair = service.scheduler;
        FadeCallback callback = new FadeCallback(17, this);
        // An animator already held by the scheduler loses its listeners before it is cancelled, so
        // its end callback does not fire.
        ValueAnimator animator = (ValueAnimator) pair.animator;
        if (animator != null) {
            animator.removeAllListeners();
            ((ValueAnimator) pair.animator).cancel();
            pair.animator = null;
        }
        // Animates a factor from 1 to 0 over 1000 ms; the update and end listeners both forward to
        // a FadeCallback built with 17 and bound to this binder.
        pair.fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        ((ValueAnimator) pair.fadeOutAnimator).setDuration(1000);
        ((ValueAnimator) pair.fadeOutAnimator).addUpdateListener(new AnimatorUpdate(3, callback));
        ((ValueAnimator) pair.fadeOutAnimator).addListener(new AnimatorEnd(5, callback));
        ((ValueAnimator) pair.fadeOutAnimator).start();
    }

    /**
     * Plays the current song if there is one, else the last playlist entry, else null when the
     * playlist is missing or empty; the volume then fades in.
     */
    public final void play() {
        MediaPlayerController engine = service.playbackEngine;
        if (engine.currentSong != null) {
            engine.play(engine.currentSong);
        } else if (engine.playlist == null || engine.playlist.isEmpty()) {
            engine.play(null);
        } else {
            engine.play((Music) engine.playlist.get(engine.playlist.size() - 1));
        }
        service.scheduler.fadeIn(new VolumeSetter(this, 1));
    }

    /**
     * In repeat modes 0, 2 and 3 the chosen entry is the one before the current index, wrapping
     * from 0 to the last: with size 5, index 3 gives 2 and index 0 gives 4. Mode 1 picks a random
     * index, which may be the current one, and any other mode leaves the song null. An unknown
     * index of -1 is treated as 0.
     */
    public final void playNext() {
        MediaPlayerController engine = service.playbackEngine;
        engine.playbackState = 6;
        // Removes the pending progress task before the song changes.
        engine.handler.removeCallbacks(engine.progressTask);
        Music nextSong = null;
        List playlist = engine.playlist;
        if (playlist != null && !playlist.isEmpty()) {
            int size = playlist.size();
            int currentIndex = engine.getCurrentIndex();
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            if (engine.repeatMode == 0) {
                nextSong = currentIndex == 0 ? (Music) playlist.get(size - 1) : (Music) playlist.get(currentIndex - 1);
            } else if (engine.repeatMode == 1) {
                nextSong = (Music) playlist.get(new Random().nextInt(size));
            } else if (engine.repeatMode == 2 || engine.repeatMode == 3) {
                nextSong = currentIndex == 0 ? (Music) playlist.get(size - 1) : (Music) playlist.get(currentIndex - 1);
            }
        }
        // Clearing currentSong and position makes play start the chosen song from 0; a null choice
        // is passed on to play as it is.
        engine.currentSong = null;
        engine.position = 0;
        engine.play(nextSong);
        service.scheduler.fadeIn(new VolumeSetter(this, 3));
    }

    /**
     * Does nothing for false. For true it saves the position and the playlist history, releases
     * the engine, leaves the foreground and unregisters the notifier, then stops the service and
     * kills its own process, so nothing after this call runs.
     */
    public final void shutdown(boolean z) {
        if (z) {
            AppUtils.putInt(getPosition(), service, "music_play_position");
            MusicRepository.getInstance().savePlayHistory(service, service.playbackEngine.playlist);
            service.playbackEngine.release(true);
            NotificationReceiver notificationReceiver = service.notifier;
            notificationReceiver.service.stopForeground(true);
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored so shutdown continues.
                notificationReceiver.service.unregisterReceiver(notificationReceiver);
            } catch (IllegalArgumentException e) {
            }
            service.stopSelf();
            Process.killProcess(Process.myPid());
        }
    }
}
