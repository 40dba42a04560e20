/*
 * Reacts to system audio focus changes for the playback controller. Losing focus, transient or
 * permanent, stops playback when the audio_focus preference allows it, and regaining focus resumes
 * only what that loss stopped.
 */
package app.playback;

import android.media.AudioManager;

import app.ui2.AppUtils;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final MediaSessionController controller;

    public AudioFocusListener(MediaSessionController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        MediaSessionController c = controller;

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (c.player.isPlaying() &&
                        AppUtils.getPreferences(c.service)
                                .getBoolean("audio_focus", true)) {
                    // The flag records that this listener did the stop. The gain branch checks and
                    // clears it, so returning focus resumes playback at most once.
                    c.pendingUpdate = true;
                    c.player.stopPlayback();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (c.pendingUpdate && c.player.getProgress() == 5) {
                    c.pendingUpdate = false;
                    PlaybackBinder binder = (PlaybackBinder) c.player.binding;
                    if (binder != null) {
                        binder.play();
                        return;
                    }
                }
                break;
        }
    }
}
