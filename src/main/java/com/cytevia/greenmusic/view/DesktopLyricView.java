/*
 * Builds a desktop lyric overlay with two lyric lines, playback buttons, font zoom buttons and a
 * panel of two color pickers. Exactly one line is treated as highlighted, and it and the other
 * line are colored from two colors that are loaded from SettingPreferences and saved back whenever
 * a picker changes. Play, previous and next buttons go straight to MediaService. Touch
 * interception, configuration changes, lock requests and font-size changes are handed to an
 * optional Callback set by the host.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.service.MediaService;
import com.cytevia.greenmusic.util.LrcHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.music.view.HorizontalSquareColorPicker;

public class DesktopLyricView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set as the background only while the control tools are shown, and removed when they are
     * hidden.
     */
    public final Drawable bgDrawable;

    public interface Callback {
        void onInterceptTouchEvent(MotionEvent event);
        void onConfigurationChanged(Configuration newConfig);
        void onLyricLocked();
        void onLyricFontSizeChanged(int minWidth, Paint paint);
    }

    public final MediaService mMediaService;
    public Callback mCallback;

    public TextView mFirstLine;
    public TextView mSecondLine;
    public TextView mHighLine;
    public AppCompatImageButton mPlayPauseBtn;

    /**
     * 10dp, subtracted from the width passed to the callback in adjustLyrics.
     */
    public final int widthPadding;
    public int highLineLyricColor;
    public int nextLineLyricColor;

    public DesktopLyricView(Context context, MediaService service) {
        super(context);
        this.bgDrawable = getResources().getDrawable(R.drawable.bg_desktop_dialog);
        this.widthPadding = Utils.dip2px(getContext(), 10);
        this.mMediaService = service;
        init();
    }

    public void init() {
        addView(View.inflate(getContext(), R.layout.dialog_desktop_lyric, null));
        mFirstLine = findViewById(R.id.dl_content_one);
        mSecondLine = findViewById(R.id.dl_content_two);

        HorizontalSquareColorPicker colorPicker1 = findViewById(R.id.hlc_color_picker_high);
        HorizontalSquareColorPicker colorPicker2 = findViewById(R.id.hlc_color_picker_next);

        mPlayPauseBtn = findViewById(R.id.dl_control_play);
        mPlayPauseBtn.setOnClickListener(this);
        findViewById(R.id.dl_lyric_lock).setOnClickListener(this);
        findViewById(R.id.dl_control_last).setOnClickListener(this);
        findViewById(R.id.dl_control_next).setOnClickListener(this);
        findViewById(R.id.dl_control_settings).setOnClickListener(this);
        findViewById(R.id.dl_control_zoom_in).setOnClickListener(this);
        findViewById(R.id.dl_control_zoom_out).setOnClickListener(this);

        // Updates the highlighted line immediately when one exists and persists the color so that
        // later lyric lines use it.
        colorPicker1.setOnColorChangedListener(color -> {
            highLineLyricColor = color;
            if (mHighLine != null) {
                mHighLine.setTextColor(color);
            }
            SettingPreferences.setHighLineColor(getContext(), highLineLyricColor);
        });

        // Recolors whichever line is not highlighted; before any lyric line has been set,
        // mHighLine is null, so mFirstLine is recolored.
        colorPicker2.setOnColorChangedListener(color -> {
            nextLineLyricColor = color;
            if (mHighLine == mFirstLine) {
                mSecondLine.setTextColor(color);
            } else {
                mFirstLine.setTextColor(color);
            }
            SettingPreferences.setNextLineColor(getContext(), nextLineLyricColor);
        });

        highLineLyricColor = SettingPreferences.getHighLineColor(getContext());
        nextLineLyricColor = SettingPreferences.getNextLineColor(getContext());

        // mCallback is still null during construction, so adjustLyrics returns early and only the
        // text sizes are applied here.
        setLyricSize(true);
    }

    public void setFirstLyricLine(String text, boolean highLine) {
        mFirstLine.setText(text);
        // When highLine is false, only mHighLine moves and the colors are left for the setter of
        // the other line to apply.
        mHighLine = highLine ? mFirstLine : mSecondLine;
        if (highLine) {
            mFirstLine.setTextColor(highLineLyricColor);
            mSecondLine.setTextColor(nextLineLyricColor);
        }
    }

    public void setSecondLyricLine(String text, boolean highLine) {
        mSecondLine.setText(text);
        mHighLine = highLine ? mSecondLine : mFirstLine;
        if (highLine) {
            mFirstLine.setTextColor(nextLineLyricColor);
            mSecondLine.setTextColor(highLineLyricColor);
        }
    }

    public void hideNoneLyricTip() {
        findViewById(R.id.dl_no_song_lyric_tip).setVisibility(INVISIBLE);
    }

    public void showNoneLyricTip() {
        findViewById(R.id.dl_no_song_lyric_tip).setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCallback != null) {
            mCallback.onInterceptTouchEvent(ev);
        }
        // The callback only observes the event; the intercept decision is still the default one.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCallback != null) {
            mCallback.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dl_lyric_lock: {
                if (mCallback != null) mCallback.onLyricLocked();
                break;
            }
            case R.id.dl_control_last: mMediaService.prev(); break;
            case R.id.dl_control_play: {
                if (mMediaService.isPlaying()) {
                    mMediaService.pause();
                } else {
                    mMediaService.play();
                }
                break;
            }
            case R.id.dl_control_next: mMediaService.next(); break;
            case R.id.dl_control_zoom_out: {
                // The stored font size is an index with 0 as the lower bound, and shrinking skips
                // adjustLyrics.
                int size = SettingPreferences.getDesktopLyricFontSize(getContext());
                if (size > 0) {
                    SettingPreferences.setDesktopLyricFontSize(getContext(), size - 1);
                    setLyricSize(false);
                }
                break;
            }
            case R.id.dl_control_settings: {
                // isShown is also false when an ancestor is hidden, and in that case this branch
                // shows the panel.
                if (findViewById(R.id.ll_high_line_color).isShown()) {
                    findViewById(R.id.ll_high_line_color).setVisibility(GONE);
                } else {
                    findViewById(R.id.ll_high_line_color).setVisibility(VISIBLE);
                }
                break;
            }
            case R.id.dl_control_zoom_in: {
                int size = SettingPreferences.getDesktopLyricFontSize(getContext());
                // The index grows only up to LrcHelper.DESKTOP_LYRIC_FONT_MAX_SIZE, and growing
                // asks the callback to refit the lyrics.
                if (size < LrcHelper.DESKTOP_LYRIC_FONT_MAX_SIZE) {
                    SettingPreferences.setDesktopLyricFontSize(getContext(), size + 1);
                    setLyricSize(true);
                }
                break;
            }
        }
    }

    private void setLyricSize(boolean adjust) {
        // The stored index is mapped through LrcHelper to an actual size, which setTextSize treats
        // as sp.
        int size = LrcHelper.getDesktopLyricFontSize(getContext()).size;
        mFirstLine.setTextSize(size);
        mSecondLine.setTextSize(size);
        if (adjust) {
            adjustLyrics();
        }
    }

    public void adjustLyrics() {
        if (mCallback == null) return;
        int minWidth;
        if (!Utils.isAndroidWindowsSubsystem()) {
            // The view's own width is used except on the Android Windows subsystem, where it is
            // the screen width minus 16dp.
            minWidth = getWidth();
        } else {
            minWidth = Utils.getScreenWidth(getContext()) - Utils.dip2px(getContext(), 16);
        }
        // The first line's Paint is passed so that the callback can measure text at the new size.
        mCallback.onLyricFontSizeChanged(minWidth - widthPadding, mFirstLine.getPaint());
    }

    public void toggleControlView() {
        if (findViewById(R.id.ll_show_control_tools).isShown()) {
            hideControlView();
        } else {
            showControlView();
        }
    }

    public void showControlView() {
        setBackgroundDrawable(bgDrawable);
        findViewById(R.id.ll_show_control_tools).setVisibility(VISIBLE);
    }

    public void hideControlView() {
        setBackgroundDrawable(null);
        findViewById(R.id.ll_show_control_tools).setVisibility(GONE);
        // Hiding the tools also closes the color panel, so it cannot stay open without its
        // controls.
        findViewById(R.id.ll_high_line_color).setVisibility(GONE);
    }

    public boolean isControlViewShow() {
        return findViewById(R.id.ll_show_control_tools).isShown();
    }

    public void updatePlayState(final int state) {
        // Posting to the button means the icon change runs on the UI thread even when the caller
        // is on another thread.
        mPlayPauseBtn.post(() -> {
            // 状态4时显示暂停按钮
            if (state == 4) {
                mPlayPauseBtn.setImageResource(R.drawable.ic_desktop_dialog_pause);
            } else {
                mPlayPauseBtn.setImageResource(R.drawable.ic_desktop_dialog_play);
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
