/*
 * Contract shared by the player implementation and the service's binder, plus the Callback through
 * which the player reports changes. Callback methods all default to doing nothing, so listeners
 * override only the events they need.
 */
package com.cytevia.greenmusic.service;

import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.Music;

import java.util.List;

public interface Playback {

    interface Callback {
        /**
         * isFromRate marks a change caused by rating the item; the service then updates only the
         * rating metadata.
         */
        default void onPlaybackQueueItemChanged(Music music, boolean isFromRate) {

        }

        default void onPlaybackQueueEmpty() {

        }

        default void onPlaybackStateChanged(int newState) {

        }

        default void onPlaybackModeChanged(int newMode) {

        }

        default void onPlaybackProgressChanged(int progress, int duration) {

        }

        default void onPlaybackBufferProgressChanged(int percent, int duration) {

        }

        default void onPlaybackArtistChanged(String artist) {

        }

        default void onPlaybackLyricChanged(final Lyric lyric) {

        }

        default void onPlaybackLyricOffsetChanged(int offset) {

        }
    }

    void prepare();

    void play();

    void play(Music music);

    void playNext(Music music);

    void pause();

    void next();

    void prev();

    /**
     * The service's binder acts only when isExiting is true.
     */
    void release(boolean isExiting);

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    void setCurrentPosition(int msec);

    void seekTo(int msec);

    int getQueueId();

    void setQueue(List<Music> musics, int index);

    List<Music> getQueue();

    Music getCurrentQueueItem();

    void setCurrentQueueItem(Music music);

    void updateQueueItem(Music excMusic, Music music);

    void deleteQueueItem(Music music);

    void insertQueue(Music music);

    int getCurrentQueuePosition();

    int getAudioSessionId();

    int getPlaybackMode();

    void setPlaybackMode(int mode);

    int getState();

    void setState(int state);

    void setVolume(float leftVolume, float rightVolume);

    /**
     * The service registers itself here on its player; its own binder ignores this method.
     */
    void setCallback(Callback callback);

    Lyric getLyric();

    void setLyricOffset(int offset);
}
