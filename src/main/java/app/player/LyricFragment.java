/*
 * Shows scrolling lyrics in a LyricView and keeps them in step with playback through a
 * PlaybackClient. onViewCreated creates the client and connects it with playbackListener. When
 * that listener reports the playlist ready, it adds lyricsListener, which onDestroyView removes
 * before disconnecting. resumePlayback moves the view to the player position and reapplies the
 * stored lyric style. suspendPlayback only clears lyricsSeeking.
 */
package app.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytevia.music.R;
import com.cytevia.music.view.LyricView;

import java.util.List;

import app.listener.PlayerCallbacks;

import app.playback.control.PlaybackClient;

import app.lyric.ScrollState;

import app.ui2.LyricConfig;

public class LyricFragment extends BaseThemeFragment {
    public final PreviewUpdateListener playbackListener = new PreviewUpdateListener(this);
    public final PlayerCallbacks lyricsListener = new PlayerCallbacks(4, this);

    public LyricView lyricView;
    public boolean lyricsSeeking;
    public int currentIndex;
    public PlaybackClient playerController;

    @Override
    public final void onThemeChanged() {
        lyricView.setLyricFont(LyricConfig.loadLyricStyle(getContext()));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_lyrics, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lyricView = (LyricView) view.findViewById(R.id.lyric);
        // A second PreviewUpdateListener serves as the view's lyric listener, separate from the
        // one used for the playback connection.
        lyricView.setOnLyricListener(new PreviewUpdateListener(this));
        lyricView.setLyricFont(LyricConfig.loadLyricStyle(getContext()));

        playerController = new PlaybackClient(getContext());
        playerController.connect(playbackListener);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Removing the listener before disconnecting keeps it from receiving events once the view
        // is gone.
        playerController.removeListener(lyricsListener);
        playerController.disconnect();
    }

    @Override
    public final void suspendPlayback() {
        if (lyricsSeeking) {
            lyricsSeeking = false;
        }
    }

    @Override
    public final void resumePlayback() {
        // The client exists only after onViewCreated, so a resume before that does nothing.
        if (playerController != null) {
            scrollToLine(playerController.getPosition());
            lyricView.setLyricFont(LyricConfig.loadLyricStyle(getContext()));
        }
    }

    /**
     * Scrolls only when the position leaves the cached line range [start, end). For example, with
     * start 1000 and end 3000, position 2500 changes nothing, while 3200 updates the ScrollState
     * and scrolls to its new index. The flag is set even when there are no lines.
     */
    public final void scrollToLine(int position) {
        lyricsSeeking = true;
        List lines = lyricView.lyricLines;

        if (lines != null && !lines.isEmpty()) {
            ScrollState indexer = lyricView.scrollState;

            if (position < indexer.start || position >= indexer.end) {
                lyricView.previousIndex = position;
                indexer.update(lyricView.lyricLines, position);
                lyricView.scrollToLine(lyricView.scrollState.index, false);
            }
        }
    }
}
