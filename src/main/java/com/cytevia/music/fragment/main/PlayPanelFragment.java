/*
 * Base class for the play-panel pages. It binds the host's listener as a PlayPanelListener and
 * lets each page check whether it is the one currently shown. It also forwards a broadcast to the
 * onLyricFontSize hook, which subclasses override. The receiver is registered on attach and
 * unregistered on detach.
 */
package com.cytevia.music.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.cytevia.music.fragment.MediaFragment;
import com.cytevia.music.util.Utils;

public class PlayPanelFragment extends MediaFragment {
    public PlayPanelListener playPanelListener;
    public LyricFontSizeChangeBroadcast mLyricFontSizeChangeBroadcast;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host's MediaFragmentListener must also implement PlayPanelListener, or this cast
        // throws ClassCastException.
        playPanelListener = (PlayPanelListener) mMediaFragmentListener;
        mLyricFontSizeChangeBroadcast = new LyricFontSizeChangeBroadcast();
        Utils.registerReceiver(context, mLyricFontSizeChangeBroadcast, new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        playPanelListener = null;
        if (mLyricFontSizeChangeBroadcast != null && getActivity() != null)
            getActivity().unregisterReceiver(mLyricFontSizeChangeBroadcast);
    }

    /**
     * 判断当前Fragment是否为传入的index
     */
    public boolean isCurrentFragment(int index) {
        // False before attach and after detach, when the listener is null, and false outside the
        // play panel whatever the item index.
        return playPanelListener != null && playPanelListener.isInPlayPanel() && playPanelListener.getCurrentItem() == index;
    }

    /**
     * 歌词字体大小, 颜色 更改
     */
    public void onLyricFontSize() {
    }

    public class LyricFontSizeChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every matching broadcast; the base hook is empty, so only pages that
            // override it react.
            onLyricFontSize();
        }
    }

    public interface PlayPanelListener extends MediaFragment.MediaFragmentListener {
        /**
         * 已进入播放面板
         */
        boolean isInPlayPanel();

        /**
         * 当前播放面板类型
         */
        int getCurrentItem();
    }
}
