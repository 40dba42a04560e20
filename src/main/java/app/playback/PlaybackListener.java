/*
 * Callback interface through which playback reports its events, each passing what a listener
 * needs, such as positions, a playback state code, the new song with its playing flag, or the
 * playlist size.
 */
package app.playback;

import app.model.Folder;
import app.model.Music;

public interface PlaybackListener {
    void onBufferChanged(int percent, int secondProgress);

    void onErrorOccurred(String message);

    void onLyricChanged(Folder lyric);

    void onPlayModeChanged(int playbackState);

    void onPlayStateChanged(int playbackState);

    void onPlaybackFinished();

    void onPlaylistChanged(int playlistSize);

    void onProgressChanged(int currentPosition, int totalDuration);

    void onSongChanged(Music song, boolean isPlaying);
}
