/*
 * Reads and sets the media stream volume, and reads its maximum, through the system audio service.
 */
package com.cytevia.greenmusic.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * Description:     音量管理类
 */
public class VolumeManager {
    public AudioManager mAudioManager;

    public VolumeManager(Context context) {
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMediaVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * volume is in stream steps, from 0 up to getMediaMaxVolume(); FLAG_PLAY_SOUND asks the system
     * to play its volume-change sound.
     */
    public void setMediaVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                volume, AudioManager.FLAG_PLAY_SOUND);
    }

    public int getMediaMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
