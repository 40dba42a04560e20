/*
 * Shows a two-line lyric preview: the current line in the highlight colour and the next line in
 * white. showLineAt uses a ScrollState to find the line for a playback position and rewrites the
 * views only when the position leaves the cached range. resumePlayback syncs to the client
 * position and reapplies text size and highlight colour from the stored LyricStyle; onThemeChanged
 * reapplies the size only. The PlaybackClient is connected in onViewCreated and disconnected in
 * onDestroyView.
 */
package app.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytevia.music.R;

import java.util.ArrayList;
import java.util.List;

import app.listener.PlayerCallbacks;

import app.ui.CallbackDispatcher;

import app.model.Sentence;

import app.playback.control.PlaybackClient;

import app.lyric.ScrollState;

import app.ui2.LyricConfig;

import app.model.LyricStyle;

public class LyricsPreviewFragment extends BaseThemeFragment {
    /**
     * Holds Sentence items; while null or empty, showLineAt changes nothing.
     */
    public ArrayList lyricLines;
    public TextView firstLineView;
    public TextView secondLineView;
    /**
     * Stays 0, an int's default, until resumePlayback reads the style colour.
     */
    public int highlightColor;
    public int lineTextSize;
    public int pendingLineIndex;
    public boolean updatePending;
    /**
     * Null until showLineAt first assigns the two roles; resumePlayback checks for this before
     * recolouring.
     */
    public TextView currentLineView;
    public TextView nextLineView;
    public ScrollState lyricIndexer;
    public final int defaultColor = Color.WHITE;
    public PlaybackClient playerController;

    public final PlayerCallbacks stateListener = new PlayerCallbacks(3, this);

    public final CallbackDispatcher updateListener = new CallbackDispatcher(8, this);

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is inherited and set here to the inflated view.
        rootView = view;
        firstLineView = (TextView) view.findViewById(R.id.lyrics_preview_line1);
        secondLineView = (TextView) view.findViewById(R.id.lyrics_preview_line2);
        lyricIndexer = new ScrollState();

        playerController = new PlaybackClient(getContext());
        playerController.connect(updateListener);
    }

    @Override
    public final void onThemeChanged() {
        LyricStyle style = LyricConfig.loadLyricStyle(getContext());
        // Comparing first avoids resizing both views when the size is unchanged.
        if (style.textSize != lineTextSize) {
            lineTextSize = style.textSize;
            firstLineView.setTextSize(lineTextSize);
            secondLineView.setTextSize(lineTextSize);
        }
    }

    @Override
    public final void suspendPlayback() {
        if (updatePending) {
            updatePending = false;
        }
    }

    @Override
    public final void resumePlayback() {
        if (playerController != null) {
            showLineAt(playerController.getPosition());

            LyricStyle style = LyricConfig.loadLyricStyle(getContext());
            if (style.textSize != lineTextSize) {
                lineTextSize = style.textSize;
                firstLineView.setTextSize(lineTextSize);
                secondLineView.setTextSize(lineTextSize);
            }

            // Only the current line is recoloured; the next line keeps defaultColor.
            if (style.color != highlightColor) {
                highlightColor = style.color;

                if (currentLineView != null) {
                    currentLineView.setTextColor(highlightColor);
                }
            }
        }
    }

    /**
     * The argument is a playback position, as passed from getPosition, and is compared against the
     * line range rather than used as a list index.
     */
    public final void showLineAt(int index) {
        if (!updatePending) {
            updatePending = true;
        }

        if (lyricLines != null && lyricLines.size() > 0) {
            if (index < lyricIndexer.start || index >= lyricIndexer.end) {
                lyricIndexer.update(lyricLines, index);
                int currentIndex = lyricIndexer.index;

                // The two text views alternate between the current and the next line
                if (currentIndex % 2 == 0) {
                    currentLineView = firstLineView;
                    nextLineView = secondLineView;
                } else {
                    currentLineView = secondLineView;
                    nextLineView = firstLineView;
                }

                currentLineView.setText(((Sentence) lyricLines.get(currentIndex)).lyric);
                currentLineView.setTextColor(highlightColor);
                // On the last line there is no next one. With 5 lines and currentIndex 4, the next
                // view is blanked.
                nextLineView.setText(currentIndex < lyricLines.size() - 1 ? ((Sentence) lyricLines.get(currentIndex + 1)).lyric : "");
                nextLineView.setTextColor(defaultColor);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_lyrics_preview, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Listener removal comes before disconnect, matching the teardown in the other player
        // pages.
        playerController.removeListener(stateListener);
        playerController.disconnect();
    }
}
