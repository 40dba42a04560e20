/*
 * Maps media session commands onto the playback controller: play, a pause toggle, seek, skip and
 * rating. Commands that need playback go through the bound PlaybackBinder and do nothing while it
 * is unbound. Rating changes are saved to the music repository, swapped into the player and
 * announced with a RELOAD_MUSIC broadcast.
 */
package app.playback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;

import app.model.Music;
import app.music.MusicRepository;

import com.cytevia.music.service.MusicPlaybackService;

public final class MediaSessionCallback
        extends MediaSessionCompat.Callback {
    public final MediaSessionController controller;

    public MediaSessionCallback(MediaSessionController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCustomAction(String action, Bundle extras) {
        if ("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE".equals(action)) {
            controller.service.sendBroadcast(
                    new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE"));
            // Marks the session metadata as changed after forwarding the lyric toggle broadcast.
            controller.metadataUpdated = true;
        }
        if ("com.cytevia.greenmusic.NOTIFY_RATTING_TOGGLE".equals(action)) {
            Music music = controller.player.getCurrentSong();
            if (music != null) {
                // The heart is flipped: a favourite of 1 becomes no heart, and any other value
                // becomes a heart. The playback state is then republished at the player's
                // position.
                onSetRating(RatingCompat.newHeartRating(music.favourite != 1));
                controller.updatePlaybackState(
                        controller.player.getPosition());
            }
        }
    }

    @Override
    public final void onPause() {
        MediaSessionController c = controller;
        // Pause acts as a toggle, so it starts playback when nothing is playing.
        if (c.player.isPlaying()) {
            c.player.stopPlayback();
        } else {
            onPlay();
        }
    }

    @Override
    public final void onPlay() {
        PlaybackBinder binder = (PlaybackBinder) controller.player.binding;
        if (binder != null) {
            binder.play();
        }
    }

    @Override
    public final void onSeekTo(long position) {
        controller.player.seekTo((int) position);
    }

    @Override
    public final void onSetRating(RatingCompat rating) {
        MediaSessionController c = controller;
        Music music = c.player.getCurrentSong();
        if (music == null) return;
        // The clone keeps the old favourite value, so replaceSong receives the entry as it was
        // before the change and as it is after.
        Music oldSong = music.clone();
        music.favourite = rating.hasHeart() ? 1 : 0;
        MusicRepository.getInstance().updateMusic(c.service, music);
        c.player.replaceSong(oldSong, music);
        Intent intent = new Intent("com.cytevia.greenmusic.RELOAD_MUSIC");
        intent.putExtra("from",
                "MediaSessionService");
        c.service.sendBroadcast(intent);
    }

    @Override
    public final void onSkipToNext() {
        PlaybackBinder binder = (PlaybackBinder) controller.player.binding;
        if (binder != null) {
            MusicPlaybackService s = binder.service;
            s.playbackEngine.playNext();
            // Skipping forward calls the engine directly, then fades the volume in through a
            // VolumeSetter.
            s.scheduler.fadeIn(new VolumeSetter(binder, 0));
        }
    }

    @Override
    public final void onSkipToPrevious() {
        PlaybackBinder binder = (PlaybackBinder) controller.player.binding;
        if (binder != null) {
            binder.playNext();
        }
    }
}
