/*
 * Handles intents whose action is the play/pause notification action by creating a MediaService
 * with auto-play on and connecting it. Once connected, the service is disconnected and the
 * activity finishes. Any other action leaves the activity open without connecting.
 */
package com.cytevia.greenmusic.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cytevia.greenmusic.service.MediaService;
import com.cytevia.greenmusic.util.MLog;

/**
 * 处理快捷方式
 */
public class ShortcutActivity extends AppCompatActivity {

    public MediaService mMediaService;

    public MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            // mMediaService is set before connectService is called, so it is not null here.
            mMediaService.disConnectService();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String actionStr = getIntent().getAction();
        if ("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE".equals(actionStr)) {
            mMediaService = new MediaService(this);
            mMediaService.setAutoPlay(true);
            mMediaService.connectService(connectionListener);
        }
    }
}
