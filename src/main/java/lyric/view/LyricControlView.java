/*
 * Builds the floating desktop-lyric panel: two lyric lines whose highlight roles swap, two colour
 * pickers, playback buttons, and font-size, lock and expand controls. callback is cast to
 * DesktopLyricOverlay wherever it is used, to reach the overlay's lyric lines, window and hide
 * timer. Until setCallback runs, those paths do nothing. Font size and colours are read from and
 * written to preferences. setLyricSize turns the stored size into text sizes and, when asked,
 * re-wraps lines to the view width.
 */
package lyric.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import app.AppContext;
import app.model.LyricStyle;
import app.playback.DesktopLyricOverlay;
import app.playback.PlaybackBinder;
import app.playback.VolumeSetter;
import app.playback.control.PlaybackClient;
import app.ui.util.ViewUtils;
import app.ui2.AppUtils;
import app.ui2.LyricConfig;

import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.view.HorizontalSquareColorPicker;

import java.util.ArrayList;

public final class LyricControlView extends RelativeLayout implements View.OnClickListener {
    /**
     * The view treated as current, set by setHighLine or setNextLine and null until one of them
     * runs. ColorPickListener uses it to decide which view gets which colour.
     */
    public TextView activeLine;
    public LyricCallback callback;
    public final Drawable controlBackground = getResources().getDrawable(2131230854);
    public final TextView highLineView;
    public final TextView nextLineView;
    public final PlaybackClient controller;
    /**
     * Colours applied by setHighLine and setNextLine; the pickers update and persist them.
     */
    public int nextLineColor;
    public int highLineColor;
    public final AppCompatImageButton playPauseButton;
    /**
     * 10dp in pixels, subtracted from the wrap width.
     */
    public final int paddingPx = AppUtils.dpToPx(getContext(), 10);

    public LyricControlView(AppContext appContext, PlaybackClient playerController) {
        super(appContext);
        controller = playerController;
        addView(View.inflate(getContext(), 2131492921, null));

        highLineView = findViewById(2131296610);
        nextLineView = findViewById(2131296612);
        HorizontalSquareColorPicker highLineColorPicker = findViewById(2131296513);
        HorizontalSquareColorPicker nextLineColorPicker = findViewById(2131296862);
        playPauseButton = findViewById(2131296466);


        playPauseButton.setOnClickListener(this);
        findViewById(2131296463).setOnClickListener(this);
        findViewById(2131296468).setOnClickListener(this);
        findViewById(2131296465).setOnClickListener(this);
        findViewById(2131296469).setOnClickListener(this);
        findViewById(2131296467).setOnClickListener(this);
        findViewById(2131296464).setOnClickListener(this);

        highLineColorPicker.setOnColorChangedListener(new ColorPickListener(this, 0));
        nextLineColorPicker.setOnColorChangedListener(new ColorPickListener(this, 1));

        // The ARGB defaults are opaque yellow for the highlighted line and opaque white for the
        // next line.
        highLineColor = AppUtils.getPreferences(getContext()).getInt("high_line_color", 0xffffff00);
        nextLineColor = AppUtils.getPreferences(getContext()).getInt("next_line_color", 0xffffffff);

        // callback is still null here, so only text sizes are set; wrapping happens on later calls
        // once setCallback has run.
        setLyricSize(true);
    }

    /**
     * Clamps the stored font size to LyricConfig.maxFontSize and writes the clamped value back,
     * then derives sizes: fontSize 4 gives text size 22 and line height 40. The shared
     * LyricConfig.lyricStyleBackup is created on first use and takes the highlight colour.
     */
    private void setLyricSize(boolean rewrap) {

        Context context = getContext();
        if (LyricConfig.lyricStyleBackup == null) {
            LyricConfig.lyricStyleBackup = new LyricStyle();
        }

        LyricConfig.lyricStyleBackup.color = AppUtils.getPreferences(context).getInt("high_line_color", 0xffffff00);
        AppUtils.getPreferences(context).getInt("next_line_color", 0xffffffff);


        LyricStyle style = LyricConfig.lyricStyleBackup;
        int fontSize = AppUtils.getLyricFontSize(context);

        if (fontSize > LyricConfig.maxFontSize) {
            fontSize = LyricConfig.maxFontSize;
            AppUtils.putInt(fontSize, context, "desktop_lyric_font_size");
        }

        int highLinePx = fontSize + 18;
        int window = fontSize * 2 + 32;

        style.textSize = highLinePx;
        style.lineHeight = window;


        highLineView.setTextSize(highLinePx);
        nextLineView.setTextSize(highLinePx);
        if (rewrap) {
            wrapLyrics();
        }
    }

    /**
     * 文本自动换行
     */
    public final void wrapLyrics() {
        // Uses the screen width less 16dp when AppUtils.isAndroidWindowsSubsystem() is true, and
        // the view's own width otherwise, then subtracts paddingPx. For example, a 600px view with
        // paddingPx 30 wraps at 570px, measured with the highlighted line's paint.
        if (callback != null) {
            int screenWidth = AppUtils.getScreenWidth(getContext());
            int margin = AppUtils.dpToPx(getContext(), 16);
            int screenWidthPx = screenWidth - margin;
            int targetWidth = !AppUtils.isAndroidWindowsSubsystem() ? getWidth() : screenWidthPx;
            targetWidth -= paddingPx;
            LyricCallback provider = callback;

            TextPaint textPaint = highLineView.getPaint();
            ArrayList list = ((DesktopLyricOverlay) provider).lyricLines;
            if (list != null) {

                ViewUtils.wrapLyricLines(list, targetWidth, textPaint);
            }
        }
    }

    /**
     * Removes the panel background and hides both control rows, leaving only the lyric lines; the
     * lock action calls this.
     */
    public final void hideControls() {
        setBackgroundDrawable(null);
        findViewById(2131296459).setVisibility(GONE);
        findViewById(2131296460).setVisibility(GONE);
    }

    public void setCallback(LyricCallback provider) {
        callback = provider;
    }

    /**
     * highlight true makes this line current and restores the normal colour order. false marks the
     * other view current and leaves the colours as they were.
     */
    public final void setHighLine(String text, boolean highlight) {
        highLineView.setText(text);
        activeLine = highlight ? highLineView : nextLineView;
        if (highlight) {
            highLineView.setTextColor(highLineColor);
            nextLineView.setTextColor(nextLineColor);
        }
    }

    /**
     * Mirror of setHighLine: with highlight true, the next-line view becomes current and takes
     * highLineColor, while highLineView takes nextLineColor.
     */
    public final void setNextLine(String text, boolean highlight) {
        nextLineView.setText(text);
        activeLine = highlight ? nextLineView : highLineView;
        if (highlight) {
            highLineView.setTextColor(nextLineColor);
            nextLineView.setTextColor(highLineColor);
        }
    }

    /**
     * Cycles the overlay through hide and show after any configuration change, such as rotation.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (callback != null) {
            LyricCallback provider = callback;
            DesktopLyricOverlay overlay = (DesktopLyricOverlay) provider;
            overlay.hide();
            overlay.show();
        }
    }

    @Override
    public final void onClick(View view) {

        PlaybackClient client = controller;
        switch (view.getId()) {
            case 2131296466: // 播放 / 暂停
                // While playing, the tap stops playback. Otherwise it starts through the bound
                // binder, and does nothing when no binder is bound.
                if (client.isPlaying()) {
                    client.stopPlayback();
                    break;
                }
                PlaybackBinder playBinder = (PlaybackBinder) client.binding;
                if (playBinder != null) {
                    playBinder.play();
                }
                break;
            case 2131296468:
                PlaybackBinder binder = (PlaybackBinder) client.binding;
                if (binder != null) {
                    binder.playNext();
                }
                break;
            // Advances through the service's playback engine directly, then fades the volume back
            // in with a VolumeSetter for this binder.
            case 2131296465:
                PlaybackBinder binder2 = (PlaybackBinder) client.binding;
                if (binder2 != null) {
                    MusicPlaybackService service = binder2.service;
                    service.playbackEngine.playNext();
                    service.scheduler.fadeIn(new VolumeSetter(binder2, 0));
                }
                break;
            // Raises the stored size by one, up to LyricConfig.maxFontSize, and re-wraps the
            // lines.
            case 2131296467: // 放大字号
                int index = AppUtils.getLyricFontSize(getContext());
                if (index < LyricConfig.maxFontSize) {
                    Context context = getContext();
                    AppUtils.putInt(index + 1, context, "desktop_lyric_font_size");
                    setLyricSize(true);
                }
                break;
            // isShown is also false when an ancestor is hidden, so the row is made visible in that
            // case too.
            case 2131296469: // 切换扩展控制栏
                int id = 2131296460;
                View findViewById = findViewById(id);
                if (findViewById.isShown()) {
                    findViewById(id).setVisibility(GONE);
                } else {
                    findViewById(id).setVisibility(VISIBLE);
                }
                break;
            // Makes the overlay window neither focusable nor touchable, so touches pass through
            // and the controls can no longer be reached. It then stores 2 under
            // desktop_lyric_toggle, broadcasts the lock and shows a toast.
            case 2131296463: // 锁定桌面歌词
                if (callback != null) {

                    LyricCallback provider = callback;
                    DesktopLyricOverlay overlay = (DesktopLyricOverlay) provider;
                    overlay.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    overlay.windowManager.updateViewLayout(overlay.lyricView, overlay.layoutParams);

                    overlay.lyricView.hideControls();
                    Context context = overlay.context;
                    int lock = 2;

                    AppUtils.putInt(lock, context, "desktop_lyric_toggle");
                    context.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK"));
                    AppUtils.showToast(context, context.getString(2131820669));
                }
                break;
            // Lowers the size by one, down to 0; unlike the increase case, the lines are not
            // re-wrapped.
            case 2131296464: // 缩小字号
                int index2 = AppUtils.getLyricFontSize(getContext());
                if (index2 > 0) {
                    AppUtils.putInt(index2 - 1, getContext(), "desktop_lyric_font_size");
                    setLyricSize(false);
                }
                break;
            default:
                break;
        }

    }


    /**
     * 按下时取消 hideTask；抬起或取消时，若控制栏仍显示，则 5 秒后执行 hideTask
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (callback != null) {
            LyricCallback provider = callback;
            DesktopLyricOverlay overlay = (DesktopLyricOverlay) provider;
            // 0, 1 and 3 are MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_CANCEL, and moves
            // leave the timer alone. The event is never consumed here, because the super result is
            // returned.
            int action = event.getAction();
            if (action != 0) {
                if (action == 1 || action == 3) {
                    if (overlay.lyricView.findViewById(2131296459).isShown()) {
                        overlay.lyricView.postDelayed(overlay.hideTask, 5000);
                    }
                }
            } else {
                overlay.lyricView.removeCallbacks(overlay.hideTask);
            }
        }

        return super.onInterceptTouchEvent(event);
    }

}
