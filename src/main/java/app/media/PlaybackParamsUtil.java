package app.media;

import android.media.PlaybackParams;

/**
 * Sets the speed on PlaybackParams. PlaybackParams needs API 23, so callers must check the SDK
 * level first.
 */
public abstract class PlaybackParamsUtil {
    public static void setPlaybackSpeed(PlaybackParams params, float speed) {
        params.setSpeed(speed);
    }
}
