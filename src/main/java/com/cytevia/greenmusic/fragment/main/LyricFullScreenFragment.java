/*
 * Shows the whole lyric in a scrolling LyricView for page 2 of the play panel. It follows the same
 * connect-then-register pattern as the double-line page: after the service connects, the lyric is
 * loaded and the view is refreshed if this page is current. After that, progress ticks move the
 * highlighted index while the refreshLyric flag is set. Scrolling the lyric seeks playback to the
 * chosen time. A double tap asks the host MainActivity to show its loading dialog.
 */
package com.cytevia.greenmusic.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.service.MediaService;
import com.cytevia.greenmusic.service.Playback;
import com.cytevia.greenmusic.util.LrcHelper;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.view.LyricView;

public class LyricFullScreenFragment extends PlayPanelFragment {

    public MediaService mMediaService;
    public LyricView mLyricView;

    /**
     * Set on every refresh and cleared in hideToUser; progress ticks only move the view while it
     * is true.
     */
    public boolean refreshLyric;
    public int lyricOffset;

    public final Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackProgressChanged(int position, int duration) {
            if (refreshLyric) {
                refreshLyric(position + lyricOffset);
            }
        }

        @Override
        public void onPlaybackLyricChanged(Lyric lyric) {
            // The LyricView receives the lyric object directly and does its own sentence handling.
            mLyricView.setLyric(lyric);
        }

        @Override
        public void onPlaybackLyricOffsetChanged(int offset) {
            lyricOffset = offset;
        }
    };

    public final MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
            // Posted on the lyric view so the initial load and refresh go through the view's
            // message queue.
            mLyricView.post(() -> {
                playbackCallback.onPlaybackLyricChanged(mMediaService.getLyric());
                // Page index 2 is this fragment's slot in the play panel.
                if (isCurrentFragment(2)) {
                    refreshLyric(mMediaService.getCurrentPosition());
                }
            });
        }
    };

    /**
     * Unlike the double-line page there is no early return; the LyricView does the sentence lookup
     * in updateIndex.
     */
    private void refreshLyric(int position) {
        refreshLyric = true;
        mLyricView.updateIndex(position);
    }

    @Override
    public void visibleToUser() {
        super.visibleToUser();
        if (mMediaService != null) {
            refreshLyric(mMediaService.getCurrentPosition());
            mLyricView.setLyricFont(LrcHelper.getLyricFontSize(getContext()));
        }
        // Logged even when no service exists yet, in which case nothing was refreshed.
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
        mLyricView.setLyricFont(LrcHelper.getLyricFontSize(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lyric_full_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLyricView = view.findViewById(R.id.lrcView_full);
        // Scrolling the lyric seeks playback, and a double tap shows the host's loading dialog,
        // which needs the host to be a MainActivity or the cast throws.
        mLyricView.setOnLyricListener(new LyricView.OnLyricListener() {
            @Override
            public void onLyricScrollFinish(int newPosition) {
                // The position reported at the end of the scroll is used directly as the seek
                // target.
                mMediaService.seekTo(newPosition);
            }

            @Override
            public void onDoubleTap() {
                ((MainActivity) requireActivity()).showLoadingDialog();
            }
        });
        // Font is applied at creation, then refreshed on visibleToUser and on the font broadcast.
        mLyricView.setLyricFont(LrcHelper.getLyricFontSize(getContext()));
        // Drops any earlier connection and callback before creating a new service so callbacks are
        // not duplicated.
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
