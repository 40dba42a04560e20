/*
 * Base for the play-panel pages. On attach it takes the fragment listener as a PlayPanelListener
 * and registers a receiver for the theme-change action, which calls the onLyricFontSize hook. The
 * receiver is unregistered through the activity on detach. isCurrentFragment lets each page check
 * whether the panel is open on its own index (0 spectrum, 1 double-line lyric, 2 full-screen
 * lyric).
 */
package com.cytevia.greenmusic.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.util.Utils;

public class PlayPanelFragment extends MediaFragment {

    public PlayPanelListener playPanelListener;

    public LyricFontSizeChangeBroadcast mLyricFontSizeChangeBroadcast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The media fragment listener must implement PlayPanelListener when it is non-null, or
        // this cast throws.
        playPanelListener = (PlayPanelListener) mMediaFragmentListener;
        mLyricFontSizeChangeBroadcast = new LyricFontSizeChangeBroadcast();
        Utils.registerReceiver(context, mLyricFontSizeChangeBroadcast,
                new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        playPanelListener = null;
        // Unregistering needs the activity; if it is already gone the receiver is not unregistered
        // here.
        if (mLyricFontSizeChangeBroadcast != null && getActivity() != null) {
            getActivity().unregisterReceiver(mLyricFontSizeChangeBroadcast);
        }
    }

    /**
     * Empty hook that subclasses override to re-read lyric font settings.
     */
    public void onLyricFontSize() {

    }

    public boolean isCurrentFragment(int viewPosition) {
        // True only when a listener exists, the panel is open, and its current item equals the
        // given page index.
        return (playPanelListener != null && playPanelListener.isInPlayPanel()
                && playPanelListener.getCurrentItem() == viewPosition);
    }

    public class LyricFontSizeChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLyricFontSize();
        }
    }

    public interface PlayPanelListener extends MediaFragmentListener {
        boolean isInPlayPanel();

        int getCurrentItem();
    }
}
