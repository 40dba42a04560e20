/*
 * Floating two-line lyric view that shows lyrics, highlights the line that is playing, and offers
 * controls for play/pause, previous, next, lock, font size and colors. The playback buttons call
 * MediaService directly. Lock, touch interception, configuration changes and font-size
 * re-measuring go to the Callback from setCallback, and each is skipped while that callback is
 * null. Colors and font size are read from and written to SettingPreferences, so changes persist.
 * The lyric setters record the highlighted line in mHighLine, and the color pickers use it to
 * repaint the right line.
 */
package com.cytevia.music.view;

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
import com.cytevia.music.service.MediaService;
import com.cytevia.music.util.LrcHelper;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.Utils;

public class DesktopLyricView extends RelativeLayout implements View.OnClickListener {

    public final MediaService mMediaService;
    /**
     * Shown as the background only while the control bar is visible.
     */
    public final Drawable bgDrawable;
    /**
     * 10dp in pixels, taken off the width handed to the callback when the lyrics are re-measured.
     */
    public final int widthPadding;
    public TextView mFirstLine;
    public TextView mSecondLine;
    public AppCompatImageButton mPlayPauseBtn;
    public Callback mCallback;
    public int highLineLyricColor;
    public int nextLineLyricColor;
    /**
     * The line currently painted with the highlight color; null until a lyric line is first set.
     */
    public TextView mHighLine;

    public DesktopLyricView(Context context, MediaService service) {
        super(context);
        bgDrawable = getResources().getDrawable(R.drawable.desktop_lyric_bg);
        widthPadding = Utils.dip2px(getContext(), 10);
        mMediaService = service;
        init();
    }

    public void init() {
        // Inflated with a null parent and added as one child, so every findViewById below searches
        // through that child.
        addView(View.inflate(getContext(), R.layout.desktop_lyric_view, null));
        mFirstLine = (TextView) findViewById(R.id.lyric_first_line);
        mSecondLine = (TextView) findViewById(R.id.lyric_second_line);

        // 设置歌词颜色
        HorizontalSquareColorPicker picker1 = (HorizontalSquareColorPicker) findViewById(R.id.first_colorPickerView);
        HorizontalSquareColorPicker picker2 = (HorizontalSquareColorPicker) findViewById(R.id.second_colorPickerView);
        // 设置按钮监听事件
        mPlayPauseBtn = (AppCompatImageButton) findViewById(R.id.desktop_lyric_play_pause);
        mPlayPauseBtn.setOnClickListener(this);
        findViewById(R.id.desktop_lyric_lock).setOnClickListener(this);
        findViewById(R.id.desktop_lyric_prev).setOnClickListener(this);
        findViewById(R.id.desktop_lyric_next).setOnClickListener(this);
        findViewById(R.id.desktop_lyric_setting).setOnClickListener(this);
        findViewById(R.id.desktop_lyric_plus).setOnClickListener(this);
        findViewById(R.id.desktop_lyric_minus).setOnClickListener(this);
        // Saves the new highlight color and repaints the highlighted line, if there is one.
        picker1.setOnColorChangedListener(color -> {
            highLineLyricColor = color;
            if (mHighLine != null) {
                mHighLine.setTextColor(highLineLyricColor);
            }
            SettingPreferences.setHighLineColor(getContext(), highLineLyricColor);
        });

        // Repaints whichever line is not highlighted; before any lyric is set mHighLine is null,
        // so the first line gets the color.
        picker2.setOnColorChangedListener(color -> {
            nextLineLyricColor = color;
            if (mHighLine == mFirstLine) {
                mSecondLine.setTextColor(nextLineLyricColor);
            } else {
                mFirstLine.setTextColor(nextLineLyricColor);
            }
            SettingPreferences.setNextLineColor(getContext(), nextLineLyricColor);
        });
        // Starting colors come from the saved settings; the pickers are not set to these values
        // here.
        highLineLyricColor = SettingPreferences.getHighLineColor(getContext());
        nextLineLyricColor = SettingPreferences.getNextLineColor(getContext());
        // 设置桌面歌词字体大小
        setLyricSize(true);
    }

    /**
     * When isPlaying is false, only mHighLine moves to the second line; the colors stay as they
     * were.
     */
    public void setFirstLyricLine(String lyric, boolean isPlaying) {
        mFirstLine.setText(lyric);
        mHighLine = isPlaying ? mFirstLine : mSecondLine;
        if (isPlaying) {
            mFirstLine.setTextColor(highLineLyricColor);
            mSecondLine.setTextColor(nextLineLyricColor);
        }
    }

    /**
     * Mirror of setFirstLyricLine: a playing second line takes the highlight color, and the first
     * line gets the next-line color.
     */
    public void setSecondLyricLine(String lyric, boolean isPlaying) {
        mSecondLine.setText(lyric);
        mHighLine = isPlaying ? mSecondLine : mFirstLine;
        if (isPlaying) {
            mFirstLine.setTextColor(nextLineLyricColor);
            mSecondLine.setTextColor(highLineLyricColor);
        }
    }

    public void hideNoneLyricTip() {
        // INVISIBLE keeps the tip's space in the layout, unlike GONE.
        findViewById(R.id.lyric_none_tip).setVisibility(INVISIBLE);
    }

    public void showNoneLyricTip() {
        findViewById(R.id.lyric_none_tip).setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The callback only observes the event; the superclass still decides whether touches are
        // intercepted.
        if (mCallback != null) {
            mCallback.onInterceptTouchEvent(ev);
        }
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
            case R.id.desktop_lyric_play_pause:
                // Toggles on the service's current state, not on the button icon.
                if (mMediaService.isPlaying()) {
                    mMediaService.pause();
                } else {
                    mMediaService.play();
                }
                break;
            case R.id.desktop_lyric_lock:
                if (mCallback != null) {
                    mCallback.onLyricLocked();
                }
                break;
            case R.id.desktop_lyric_prev:
                mMediaService.prev();
                break;
            case R.id.desktop_lyric_next:
                mMediaService.next();
                break;
            case R.id.desktop_lyric_setting:
                // Toggles the second control row; isShown is true only when that view and all its
                // ancestors are visible.
                if (findViewById(R.id.desktop_control_bottom2).isShown()) {
                    findViewById(R.id.desktop_control_bottom2).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.desktop_control_bottom2).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.desktop_lyric_plus:
                int lyricFontSize = SettingPreferences.getDesktopLyricFontSize(getContext());
                // Raises the stored size by one, up to LrcHelper.DESKTOP_LYRIC_FONT_MAX_SIZE, then
                // applies it and re-measures the lyrics.
                if (lyricFontSize < LrcHelper.DESKTOP_LYRIC_FONT_MAX_SIZE) {
                    SettingPreferences.setDesktopLyricFontSize(getContext(), lyricFontSize + 1);
                    setLyricSize(true);
                }
                break;
            case R.id.desktop_lyric_minus:
                lyricFontSize = SettingPreferences.getDesktopLyricFontSize(getContext());
                // Lowers the stored size by one, never below 0.
                if (lyricFontSize > 0) {
                    SettingPreferences.setDesktopLyricFontSize(getContext(), lyricFontSize - 1);
                    setLyricSize(false);
                }
                break;
            default:
        }
    }

    /**
     * 设置歌词字体大小
     */
    private void setLyricSize(boolean isInc) {
        // The stored setting goes through LrcHelper to get the text size used for both lines.
        int size = LrcHelper.getDesktopLyricFontSize(getContext()).size;
        mFirstLine.setTextSize(size);
        mSecondLine.setTextSize(size);

        // 字体放大后需要重新计算歌词显示换行情况
        if (isInc) {
            // 先放大字体再重新计算
            adjustLyrics();
        }
    }

    public void adjustLyrics() {
        if (mCallback != null) {
            int w;
            // On the Windows subsystem the limit is getScreenWidth, which scales with the font
            // size setting, minus 16dp. Elsewhere it is the view's own width, which is 0 before
            // the first layout. widthPadding is taken off after that: a 1000px view at density 2
            // gives 1000 − 20 = 980.
            if (Utils.isAndroidWindowsSubsystem()) {
                w = Utils.getScreenWidth(getContext()) - Utils.dip2px(getContext(), 16);
            } else {
                w = getWidth();
            }
            // The first line's Paint stands for both lines, since setLyricSize gives them the same
            // size.
            mCallback.onLyricFontSizeChanged(w - widthPadding, mFirstLine.getPaint());
        }
    }

    public void toggleControlView() {
        if (findViewById(R.id.desktop_control_bottom).isShown()) {
            hideControlView();
        } else {
            showControlView();
        }
    }

    public void showControlView() {
        // The background appears together with the control bar and is removed again in
        // hideControlView.
        setBackgroundDrawable(bgDrawable);
        findViewById(R.id.desktop_control_bottom).setVisibility(VISIBLE);
    }

    public void hideControlView() {
        setBackgroundDrawable(null);
        findViewById(R.id.desktop_control_bottom).setVisibility(GONE);
        // Hiding also closes the second settings row, so it cannot stay visible on its own.
        findViewById(R.id.desktop_control_bottom2).setVisibility(GONE);
    }

    public boolean isControlViewShow() {
        return findViewById(R.id.desktop_control_bottom).isShown();
    }

    public void updatePlayState(final int state) {
        // post runs the change on the button's UI thread, so this can be called from another
        // thread. State 4 shows the pause icon, and every other value shows the play icon.
        mPlayPauseBtn.post(() -> {
            if (state == 4) {
                mPlayPauseBtn.setImageResource(R.drawable.ic_desktop_lyric_pause);
            } else {
                mPlayPauseBtn.setImageResource(R.drawable.ic_desktop_lyric_play);
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Receives the events this view passes on; nothing is called while no callback is set.
     */
    public interface Callback {
        void onInterceptTouchEvent(MotionEvent event);

        void onLyricLocked();

        void onConfigurationChanged(Configuration configuration);

        void onLyricFontSizeChanged(int limitWidth, Paint paint);
    }

}
