/*
 * Sets the pitch on the given PlaybackParams, changing that object in place.
 */
package app.playback;

import android.media.PlaybackParams;

public abstract class PlaybackPitchUtil {
    public static void setPlaybackPitch(PlaybackParams params, float pitch) {
        params.setPitch(pitch);
    }
}
