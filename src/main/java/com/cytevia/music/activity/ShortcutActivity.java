/*
 * When launched with the notification play/pause action, creates a PlaybackClient, sets its static
 * sPaused flag and connects it with overlayHolder. Any other action does nothing.
 */
package com.cytevia.music.activity;

import overlay.OverlayHolder;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.playback.control.PlaybackClient;

public class ShortcutActivity extends AppCompatActivity {

    public final OverlayHolder overlayHolder = new OverlayHolder(25, this);
    public PlaybackClient playbackClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if ("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE".equals(intent.getAction())) {
            playbackClient = new PlaybackClient(this);
            // The flag is static, so it is shared by every PlaybackClient, and it is set before
            // connect starts.
            PlaybackClient.sPaused = true;
            playbackClient.connect(overlayHolder);
        }
    }
}
