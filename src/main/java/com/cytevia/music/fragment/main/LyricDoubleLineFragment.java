/*
 * Shows the current lyric on two alternating TextViews: the sentence being sung in the highlight
 * color and the next one in the normal color. The fragment opens its own MediaService connection
 * in onViewCreated. Once connected it registers playbackCallback, which stores the sentence list
 * on lyric changes. While refreshLyric is true, the callback maps each progress tick (plus
 * lyricOffset) to a sentence through LightSentence. visibleToUser turns updates on and reapplies
 * font size and highlight color, hideToUser turns them off, and onDestroy drops the callback and
 * disconnects.
 */
package com.cytevia.music.fragment.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.music.lyric.LightSentence;
import com.cytevia.music.model.Lyric;
import com.cytevia.music.model.LyricFont;
import com.cytevia.music.model.Sentence;
import com.cytevia.music.service.MediaService;
import com.cytevia.music.service.Playback;
import com.cytevia.music.util.LrcHelper;
import com.cytevia.music.util.MLog;

import java.util.List;

public class LyricDoubleLineFragment extends PlayPanelFragment {
    public View mRootView;
    public TextView mFirstLine, mSecondLine;
    /**
     * Point at mFirstLine or mSecondLine depending on whether the highlighted sentence index is
     * even or odd; both are null until the first refresh that finds a sentence.
     */
    public TextView highLine, nextLine;
    public int mFontSize;
    public int mNormalColor = Color.WHITE, mHighlightColor;
    public MediaService mMediaService;

    /**
     * Added to the playback progress before lookup, e.g. progress 10000 with offset 500 looks up
     * position 10500.
     */
    public int lyricOffset;
    /**
     * Holds the hit index and the time/nextTime window of the highlighted sentence, so
     * refreshLyric searches again only when the position leaves that window.
     */
    public LightSentence mHighLightLyric;
    /**
     * Raw list whose items are cast to Sentence when shown; null when the service has no lyric.
     */
    public List mSentences;

    /**
     * 是否需要刷新歌词,当歌词Fragment为展示状态时为true,否则为false
     */
    public boolean refreshLyric;

    public final Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackProgressChanged(int progress, int duration) {
            // Progress ticks are ignored while the panel is hidden.
            if (refreshLyric) refreshLyric(progress + lyricOffset);
        }

        @Override
        public void onPlaybackLyricChanged(Lyric lyric) {
            // Blanking both lines and clearing the highlight state keeps the previous lyric's text
            // from showing until the next refresh redraws.
            mFirstLine.setText("");
            mSecondLine.setText("");
            mHighLightLyric.clear();
            mSentences = lyric != null ? LrcHelper.getCopy(lyric.sentences) : null;
        }

        @Override
        public void onPlaybackLyricOffsetChanged(int lyricOffset) {
            LyricDoubleLineFragment.this.lyricOffset = lyricOffset;
        }
    };

    /**
     * 刷新歌词
     *
     * @param currentPosition 当前播放进度，以判断该显示哪一句歌词
     */
    public final void refreshLyric(int currentPosition) {
        // Any refresh also turns progress-driven updates back on, so calling it from visibleToUser
        // or onConnected restarts them.
        if (!refreshLyric) refreshLyric = true;
        // A missing or empty sentence list leaves the lines untouched; otherwise the search runs
        // only when the position falls outside the current sentence's window.
        if (mSentences != null && mSentences.size() > 0
                && (currentPosition < mHighLightLyric.time || currentPosition >= mHighLightLyric.nextTime)) {
            mHighLightLyric.binarySearch(mSentences, currentPosition);
            int index = mHighLightLyric.hitPos;
            // Even indices highlight the first line and odd ones the second, so the line that
            // showed the upcoming sentence becomes the highlighted one: at index 1 the first line
            // shows sentence 2, and at index 2 that same line is highlighted with sentence 2.
            if (index % 2 == 0) {
                highLine = mFirstLine;
                nextLine = mSecondLine;
            } else {
                highLine = mSecondLine;
                nextLine = mFirstLine;
            }
            highLine.setText(((Sentence) mSentences.get(index)).lyric);
            highLine.setTextColor(mHighlightColor);
            // The last sentence has no successor, so the other line is blanked.
            nextLine.setText(index < mSentences.size() - 1 ? ((Sentence) mSentences.get(index + 1)).lyric : "");
            nextLine.setTextColor(mNormalColor);
        }
    }

    @Override
    public void visibleToUser() {
        super.visibleToUser();
        if (mMediaService != null) {
            refreshLyric(mMediaService.getCurrentPosition());
            LyricFont lyricFont = LrcHelper.getLyricFontSize(getContext());
            // Both lines share one size, applied only when it differs from the cached mFontSize.
            if (lyricFont.size != mFontSize) {
                mFontSize = lyricFont.size;
                mFirstLine.setTextSize(lyricFont.size);
                mSecondLine.setTextSize(mFontSize);
            }
            // Only the currently highlighted line is recolored; the other keeps mNormalColor.
            if (lyricFont.highColor != mHighlightColor) {
                mHighlightColor = lyricFont.highColor;
                if (highLine != null) highLine.setTextColor(lyricFont.highColor);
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
        if (lyricFont.size != mFontSize) {
            mFontSize = lyricFont.size;
            mFirstLine.setTextSize(lyricFont.size);
            mSecondLine.setTextSize(mFontSize);
        }
    }

    public MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
            // Posting to the root view runs the lyric load and first refresh on the UI thread,
            // where the TextViews may be touched; the refresh happens only if this is panel item
            // 1.
            mRootView.post(() -> {
                playbackCallback.onPlaybackLyricChanged(mMediaService.getLyric());
                if (isCurrentFragment(1))
                    refreshLyric(mMediaService.getCurrentPosition());
            });
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyric_double_line_panel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mFirstLine = view.findViewById(R.id.lyric_first_line);
        mSecondLine = view.findViewById(R.id.lyric_second_line);
        mHighLightLyric = new LightSentence();
        // A recreated view can find an earlier connection; removing the callback and disconnecting
        // it first keeps two services from both driving this fragment.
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
