/*
 * Shows the whole lyric in a scrolling LyricView and keeps its highlighted line in step with
 * playback. It follows the same pattern as the double-line panel. onViewCreated opens a
 * MediaService connection, and onConnected registers playbackCallback and loads the current lyric.
 * Progress ticks (plus lyricOffset) reach LyricView.updateIndex only while refreshLyric is true,
 * and visibility changes switch that flag. Input flows the other way too: finishing a scroll seeks
 * playback to the chosen time, and a double tap opens the media menu.
 */
package com.cytevia.music.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.model.Lyric;
import com.cytevia.music.service.MediaService;
import com.cytevia.music.service.Playback;
import com.cytevia.music.util.LrcHelper;
import com.cytevia.music.util.MLog;
import com.cytevia.music.view.LyricView;

public class LyricFullScreenFragment extends PlayPanelFragment {
    public LyricView mLyricView;
    public MediaService mMediaService;
    public int lyricOffset;
    /**
     * True while the panel is shown; set by refreshLyric and cleared by hideToUser.
     */
    public boolean refreshLyric;

    public final Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackProgressChanged(int progress, int duration) {
            if (refreshLyric) refreshLyric(progress + lyricOffset);
        }

        @Override
        public void onPlaybackLyricChanged(Lyric lyric) {
            // LyricView takes the lyric as a whole and does its own indexing, so no sentence list
            // is kept here.
            mLyricView.setLyric(lyric);
        }

        @Override
        public void onPlaybackLyricOffsetChanged(int lyricOffset) {
            LyricFullScreenFragment.this.lyricOffset = lyricOffset;
        }
    };

    private void refreshLyric(int currentPosition) {
        // Setting the flag here lets the first refresh on show or connect start the stream of
        // progress updates.
        refreshLyric = true;
        mLyricView.updateIndex(currentPosition);
    }

    @Override
    public void visibleToUser() {
        super.visibleToUser();
        if (mMediaService != null) {
            refreshLyric(mMediaService.getCurrentPosition());
            mLyricView.setLyricFont(LrcHelper.getLyricFontSize(getContext()));
        }
        MLog.d("refreshLyric true");
    }

    @Override
    public void hideToUser() {
        super.hideToUser();
        if (refreshLyric) {
            refreshLyric = false;
            MLog.d("refreshLyric false");
        }
    }

    @Override
    public void onLyricFontSize() {
        super.onLyricFontSize();
        // Reapplies the whole LyricFont, so both size and color changes take effect at once.
        mLyricView.setLyricFont(LrcHelper.getLyricFontSize(getContext()));
    }

    public final MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
            // Posted to the view so the lyric load and first refresh run on the UI thread; the
            // refresh is done only if this is panel item 2.
            mLyricView.post(() -> {
                playbackCallback.onPlaybackLyricChanged(mMediaService.getLyric());
                if (isCurrentFragment(2))
                    refreshLyric(mMediaService.getCurrentPosition());
            });
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyric_fullscreen_panel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLyricView = view.findViewById(R.id.full_lyric_view);
        mLyricView.setOnLyricListener(new LyricView.OnLyricListener() {
            @Override
            public void onLyricScrollFinish(int seekMilliseconds) {
                // The position the user scrolled to is handed to seekTo as milliseconds.
                mMediaService.seekTo(seekMilliseconds);
            }

            @Override
            public void onDoubleTap() {
                ((MainActivity) requireActivity()).showMediaMenu();
            }
        });
        mLyricView.setLyricFont(LrcHelper.getLyricFontSize(getContext()));
        // Tears down a connection left from an earlier view before opening a new one, so only one
        // service feeds this fragment.
        if (mMediaService != null) {
            mMediaService.removeCallback(playbackCallback);
            mMediaService.disConnectService();
        }
        mMediaService = new MediaService(getContext());
        mMediaService.connectService(connectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMediaService.removeCallback(playbackCallback);
        mMediaService.disConnectService();
    }
}
