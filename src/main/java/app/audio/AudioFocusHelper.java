package app.audio;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * The API 26 audio focus calls, kept apart so callers on older releases never load
 * AudioFocusRequest.
 */
public final class AudioFocusHelper {
    public static int requestAudioFocus(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.requestAudioFocus(request);
    }

    public static int abandonAudioFocusRequest(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.abandonAudioFocusRequest(request);
    }
}
