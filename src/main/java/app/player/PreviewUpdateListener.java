/*
 * Connects LyricFragment to playback: when the playlist is ready it registers the fragment's
 * lyricsListener and posts a TaskRunnable to the LyricView. The same class also serves as the
 * view's LyricListener.
 */
package app.player;

import app.playback.PlaylistReadyListener;

import lyric.view.LyricListener;

import app.compat.TaskRunnable;

public final class PreviewUpdateListener implements PlaylistReadyListener, LyricListener {
    public final LyricFragment lyricFragment;

    public PreviewUpdateListener(LyricFragment fragment) {
        lyricFragment = fragment;
    }

    @Override
    public void onPlaylistReady() {
        lyricFragment.playerController.addListener(lyricFragment.lyricsListener);
        lyricFragment.lyricView.post(new TaskRunnable(19, this));
    }
}
