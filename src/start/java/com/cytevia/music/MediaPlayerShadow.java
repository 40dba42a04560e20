package com.cytevia.music;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player under Robolectric (robolectric.properties names it): Robolectric's
 * MediaPlayer shadow has no playback parameters (getPlaybackParams() is a native stub that returns
 * null), so this one keeps them as the device does: speed and pitch 1 until they are set.
 */
@Implements(MediaPlayer.class)
public class MediaPlayerShadow extends ShadowMediaPlayer {
    private PlaybackParams playbackParams = new PlaybackParams().allowDefaults();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
    }
}
