package com.cytevia.music.service;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import app.playback.PlaybackBinder;

/**
 * The playback service as the audio effect screens use it: the equalizer and bass boost on the
 * player's audio session. The effects are kept for the whole process, so they stay applied after a
 * screen closes, and are made anew when the session changes.
 */
public final class PlaybackController {
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static int equalizerSession;
    public static int bassBoostSession;

    public final PlaybackBinder binder;

    public PlaybackController(PlaybackBinder binder) {
        this.binder = binder;
    }

    public int getAudioSessionId() {
        return binder.service.playbackEngine.getAudioSessionId();
    }

    /**
     * Null when the device gives no equalizer for the session.
     */
    public Equalizer getEqualizer() {
        int session = getAudioSessionId();
        if (equalizer == null || equalizerSession != session) {
            if (equalizer != null) {
                equalizer.release();
            }
            try {
                equalizer = new Equalizer(0, session);
                equalizer.setEnabled(true);
                equalizerSession = session;
            } catch (RuntimeException e) {
                equalizer = null;
            }
        }
        return equalizer;
    }

    /**
     * Null when the device gives no bass boost for the session.
     */
    public BassBoost getBassBoost() {
        int session = getAudioSessionId();
        if (bassBoost == null || bassBoostSession != session) {
            if (bassBoost != null) {
                bassBoost.release();
            }
            try {
                bassBoost = new BassBoost(0, session);
                bassBoost.setEnabled(true);
                bassBoostSession = session;
            } catch (RuntimeException e) {
                bassBoost = null;
            }
        }
        return bassBoost;
    }
}
