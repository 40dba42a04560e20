/*
 * Shows the lyric sentence being sung and the one after it on two text views that take turns
 * holding the highlight. On view creation a MediaService is connected. Once it connects, the
 * playback callback is registered and the current lyric is loaded on the view's queue, followed by
 * an immediate refresh if panel page 1 is showing. Progress ticks then drive refreshLyric, but
 * only while the refreshLyric flag is set: refreshLyric itself sets it and hideToUser clears it.
 * The LightSentence keeps the current hit index and its time bounds, so ticks that fall inside the
 * same sentence change nothing.
 */
package com.cytevia.greenmusic.fragment.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.lyric.LightSentence;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.LyricFont;
import com.cytevia.greenmusic.model.Sentence;
import com.cytevia.greenmusic.service.MediaService;
import com.cytevia.greenmusic.service.Playback;
import com.cytevia.greenmusic.util.LrcHelper;
import com.cytevia.greenmusic.util.MLog;

import java.util.List;

public class LyricDoubleLineFragment extends PlayPanelFragment {
    public View mRootView;
    public MediaService mMediaService;

    public TextView mFirstLine;
    public TextView mSecondLine;
    public int mNormalColor = Color.WHITE;
    /**
     * Stays 0 until visibleToUser reads the lyric font settings.
     */
    public int mHighlightColor;
    /**
     * These point at whichever of the two views holds the highlighted sentence and the upcoming
     * one; they swap with the parity of the hit index and stay null until the first successful
     * refresh.
     */
    public TextView highLine;
    public TextView nextLine;

    public LightSentence mHighLightLyric;
    public int mFontSize;

    /**
     * Gates progress-driven refreshes. Callbacks keep arriving while the page is hidden but are
     * ignored.
     */
    public boolean refreshLyric;
    public List<Sentence> mSentences;
    public int lyricOffset;

    public final Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackProgressChanged(int position, int duration) {
            if (refreshLyric) {
                // The offset shifts the lookup time. For example, position 10000 with offset -500
                // looks up the sentence at 9500 ms.
                refreshLyric(position + lyricOffset);
            }
        }

        @Override
        public void onPlaybackLyricChanged(Lyric lyric) {
            mFirstLine.setText("");
            mSecondLine.setText("");
            // Clears the old sentence's time window so the next refresh is not cut short by the
            // previous lyric's bounds.
            mHighLightLyric.clear();
            // A null lyric leaves mSentences null, so refreshLyric returns early and both lines
            // stay blank.
            mSentences = lyric != null ? LrcHelper.getCopy(lyric.sentences) : null;
        }

        @Override
        public void onPlaybackLyricOffsetChanged(int offset) {
            lyricOffset = offset;
        }
    };

    public MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
            // The lyric load and first refresh are posted to the root view's queue rather than run
            // inside onConnected.
            mRootView.post(() -> {
                playbackCallback.onPlaybackLyricChanged(mMediaService.getLyric());
                // Refreshes right away only when page 1 of the play panel is the current page.
                if (isCurrentFragment(1)) {
                    refreshLyric(mMediaService.getCurrentPosition());
                }
            });
        }
    };

    /**
     * Marks refreshing as active, finds the sentence for the given time by binary search, and
     * writes it and the following sentence onto the two lines according to the index's parity.
     */
    public final void refreshLyric(int milliseconds) {
        if (!refreshLyric) {
            refreshLyric = true;
        }
        if (mSentences == null || mSentences.size() <= 0)
            return;
        // Returns when the time is still within the current sentence's window [time, nextTime), so
        // repeated ticks inside one sentence do no work.
        if (milliseconds >= mHighLightLyric.time && milliseconds < mHighLightLyric.nextTime) {
            return;
        }
        mHighLightLyric.binarySearch(mSentences, milliseconds);
        int position = mHighLightLyric.hitPos;

        // Hit 0 highlights the first line and puts sentence 1 on the second. Hit 1 then highlights
        // the second line, where sentence 1 already sits, and puts sentence 2 on the first. The
        // upcoming text therefore never jumps between lines.
        if (position % 2 == 0) {
            highLine = mFirstLine;
            nextLine = mSecondLine;
        } else {
            highLine = mSecondLine;
            nextLine = mFirstLine;
        }
        highLine.setText(mSentences.get(position).lyric);
        highLine.setTextColor(mHighlightColor);
        // At the last sentence the other line is left empty.
        nextLine.setText(position < (mSentences.size() - 1) ? mSentences.get(position + 1).lyric : "");
        nextLine.setTextColor(mNormalColor);
    }

    @Override
    public void visibleToUser() {
        super.visibleToUser();
        // mMediaService is only null before onViewCreated has run.
        if (mMediaService != null) {
            refreshLyric(mMediaService.getCurrentPosition());
            LyricFont lyricFont = LrcHelper.getLyricFontSize(getContext());
            int size = lyricFont.size;
            // Size and color are pushed to the views only when the stored settings changed.
            if (size != mFontSize) {
                mFontSize = size;
                mFirstLine.setTextSize(mFontSize);
                mSecondLine.setTextSize(mFontSize);
            }
            int highlightColor = lyricFont.highColor;
            if (highlightColor != mHighlightColor) {
                mHighlightColor = highlightColor;
                // Before the first refresh highLine is null, and the new color is applied by the
                // next refresh instead.
                if (highLine != null) {
                    highLine.setTextColor(mHighlightColor);
                }
            }
            MLog.d("refreshLyric true");
        }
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
        LyricFont lyricFont = LrcHelper.getLyricFontSize(getContext());
        int size = lyricFont.size;
        if (size != mFontSize) {
            mFontSize = size;
            mFirstLine.setTextSize(mFontSize);
            mSecondLine.setTextSize(mFontSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lyric_double_line, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mFirstLine = view.findViewById(R.id.tv_lyric_1st);
        mSecondLine = view.findViewById(R.id.tv_lyric_2nd);
        mHighLightLyric = new LightSentence();
        // If the view is recreated, the earlier connection and its callback are torn down first so
        // the callback is not registered twice.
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
        // Relies on onViewCreated having created mMediaService.
        mMediaService.removeCallback(playbackCallback);
        mMediaService.disConnectService();
    }
}
