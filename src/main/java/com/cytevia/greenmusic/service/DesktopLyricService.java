/*
 * Manages a floating lyric window drawn over other apps. show lazily creates its helpers, binds
 * MediaService and adds a DesktopLyricView through WindowManager; once connected, playbackCallback
 * receives lyric, state and progress events, and refreshLyric fills the view's two rows. The saved
 * state (0 off, 1 shown, 2 locked) is read by toggle, appInBackground and initWindowManagerParams,
 * and is changed by toggle, long press and onLyricLocked. Touches drag the window vertically and
 * also feed a gesture detector for tap and long press, while HideRunnable hides the controls after
 * a delay. The MediaService connection serves as the sign that the window is attached.
 */
package com.cytevia.greenmusic.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.greenmusic.lyric.LightSentence;
import com.cytevia.greenmusic.lyric.LyricResolver;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.Sentence;
import com.cytevia.greenmusic.util.LrcHelper;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.PermissionHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.Toasts;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.greenmusic.view.DesktopLyricView;

import java.util.List;

/**
 * 桌面歌词的 View 管理
 */
public class DesktopLyricService implements DesktopLyricView.Callback, View.OnTouchListener {

    /**
     * Context used for system services, preferences, toasts, broadcasts and starting the main
     * screen.
     */
    private Context mContent;

    /**
     * Created lazily in initDesktopLyric. Its connection state doubles as the "window is showing"
     * flag checked by appInBackground, onLyricClosed and unlock.
     */
    private MediaService mMediaService;

    private DesktopLyricView mDesktopLyricView;

    /**
     * Raw screen Y of the last touch point, so each ACTION_MOVE adds only the distance moved since
     * the previous event.
     */
    private float mTouchStartY;
    private WindowManager mWindowManager;
    /**
     * Rebuilt by initWindowManagerParams on every show and null until the first one, so
     * onLyricLocked, unlock and onTouch depend on show having run.
     */
    private WindowManager.LayoutParams layoutParams;
    private GestureDetector mGestureDetector;

    /**
     * Posted to hide the control view, and removed again on touch down so a pending hide can be
     * cancelled.
     */
    private HideRunnable mHideRunnable; // 延时任务
    /**
     * Either null or the sentence list of the current lyric; it is a raw list whose items are cast
     * to Sentence when read.
     */
    private List mSentences;
    private LightSentence mHighLightLyric; // 保存刷新歌词的信息
    /**
     * Offset added to every playback position before the lyric lookup; set by
     * onPlaybackLyricOffsetChanged.
     */
    private int lyricOffset;

    public DesktopLyricService(Context context) {
        this.mContent = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Registered with MediaService in onConnected; drives the two lyric rows from playback events.
     */
    private final Playback.Callback playbackCallback = new Playback.Callback() {

        @Override
        public void onPlaybackProgressChanged(int position, int duration) {
            // Example: position 10000 with offset 500 looks up the sentence at 10500, and a
            // negative offset shifts the lookup earlier.
            refreshLyric(position + lyricOffset);
        }

        @Override
        public void onPlaybackLyricChanged(Lyric lyric) {
            // Both rows are blanked and the highlight range is cleared first, so the next
            // refreshLyric searches again instead of keeping a range left over from the old song.
            mDesktopLyricView.setFirstLyricLine("", true);
            mDesktopLyricView.setSecondLyricLine("", false);

            mHighLightLyric.clear();

            // 使用歌词的副本
            mSentences = lyric != null ? LrcHelper.getCopy(lyric.sentences) : null;
            if (mSentences != null && mSentences.size() > 0) {
                mDesktopLyricView.hideNoneLyricTip();
                // Posted to the view's queue, so adjustLyrics runs after this callback returns.
                mDesktopLyricView.post(() -> mDesktopLyricView.adjustLyrics());
            } else {
                mDesktopLyricView.showNoneLyricTip();
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            mDesktopLyricView.updatePlayState(state);
        }

        @Override
        public void onPlaybackLyricOffsetChanged(int lyricOffset) {
            DesktopLyricService.this.lyricOffset = lyricOffset;
        }
    };

    /**
     * After binding, registers playbackCallback and replays the current lyric, state and position,
     * so the window shows the right line without waiting for the next event.
     */
    private final MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
            playbackCallback.onPlaybackLyricChanged(mMediaService.getLyric());
            playbackCallback.onPlaybackStateChanged(mMediaService.getState());

            refreshLyric(mMediaService.getCurrentPosition());
        }
    };

    /**
     * Rows alternate: even sentence indices go on the first row and odd ones on the second. The
     * row holding the current sentence is highlighted, and the other row shows the next sentence,
     * or stays blank after the last one. Example with 5 sentences: index 3 puts sentence 3
     * highlighted on row two and sentence 4 on row one; index 4 puts sentence 4 on row one and
     * leaves row two empty.
     */
    private void refreshLyric(int progress) {
        if (mSentences == null || mSentences.size() <= 0) {
            return;
        }

        // Skips the search while progress stays inside the current sentence's [time, nextTime)
        // range.
        if (progress >= mHighLightLyric.time && progress < mHighLightLyric.nextTime) {
            return;
        }
        // The search leaves the matched sentence index in hitPos, which decides the row.
        mHighLightLyric.binarySearch(mSentences, progress);
        final int hitPos = mHighLightLyric.hitPos;

        if (hitPos % 2 == 0) {
            mDesktopLyricView.setFirstLyricLine(((Sentence) mSentences.get(hitPos)).lyric, true);
            mDesktopLyricView.setSecondLyricLine(
                    hitPos < mSentences.size() - 1 ? (((Sentence) mSentences.get(hitPos + 1)).lyric) : "", false);
        } else {
            mDesktopLyricView.setSecondLyricLine(((Sentence) mSentences.get(hitPos)).lyric, true);
            mDesktopLyricView.setFirstLyricLine(
                    hitPos < mSentences.size() - 1 ? (((Sentence) mSentences.get(hitPos + 1)).lyric) : "", false);
        }
    }

    /**
     * 方法功能
     *  1. 没显示桌面歌词，则显示；
     *  2. 显示了桌面歌词，则直接关闭；
     *  3. 桌面歌词已锁定，则解锁
     */
    public void toggle() {
        // State 0 moves to 1, state 2 unlocks and moves to 1, and state 1 closes the window and
        // moves to 0; any other value does nothing.
        int state = SettingPreferences.getDesktopLyricState(mContent);
        switch (state) {
            case 0: {
                // From off, the window is only added now when the app is in the background or
                // isAndroidWindowsSubsystem() is true; otherwise only the state is saved, and
                // appInBackground adds the window later.
                if (!Utils.isAppOnForeground(mContent) || Utils.isAndroidWindowsSubsystem()) {
                    show();
                }
                SettingPreferences.setDesktopLyricState(mContent, 1);
                Toasts.show(mContent, mContent.getString(2131820667));
            }
            break;
            case 2: {
                unlock();
                SettingPreferences.setDesktopLyricState(mContent, 1);
                Toasts.show(mContent, mContent.getString(R.string.unlock_desktop_lyric));
            }
            break;
            case 1: {
                onLyricClosed();
                SettingPreferences.setDesktopLyricState(mContent, 0);
                Toasts.show(mContent, mContent.getString(R.string.close_desktop_lyric));
            }
            break;
        }
    }


    /**
     * Hides the control view; posted after taps and touch releases, and removed on touch down.
     */
    private final class HideRunnable implements Runnable {

        HideRunnable() {
        }

        public void run() {
            mDesktopLyricView.hideControlView();
        }
    }

    private final class LyricActionListener extends GestureDetector.SimpleOnGestureListener {
        LyricActionListener() {
        }

        /**
         * Showing the controls arms an auto-hide after 6 seconds; hiding them posts nothing.
         */
        public boolean onSingleTapUp(MotionEvent event) {
            mDesktopLyricView.toggleControlView();
            if (mDesktopLyricView.isControlViewShow()) {
                mDesktopLyricView.postDelayed(mHideRunnable, 6000L);
            }
            return true;
        }

        /**
         * Long press turns the lyric off (state 0) and broadcasts NOTIFY_LYRIC_LOCK so listeners
         * can refresh; it is skipped when isAndroidWindowsSubsystem() is true.
         */
        public void onLongPress(MotionEvent event) {
            if (Utils.isAndroidWindowsSubsystem()) {
                return;
            }
            onLyricClosed();
            SettingPreferences.setDesktopLyricState(mContent, 0);
            mContent.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK"));
            Toasts.show(mContent, mContent.getString(R.string.close_desktop_lyric));
        }
    }

    /**
     * Each helper is created once and reused by later shows, but connectService runs every time,
     * so each show reconnects and onConnected replays the current lyric. mHighLightLyric must
     * exist before the connection fires, because onPlaybackLyricChanged clears it.
     */
    private void initDesktopLyric() {
        if (mHideRunnable == null) {
            mHideRunnable = new HideRunnable();
        }
        if (mHighLightLyric == null) {
            mHighLightLyric = new LightSentence();
        }
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContent, new LyricActionListener());
        }
        if (mMediaService == null) {
            mMediaService = new MediaService(mContent);
        }

        mMediaService.connectService(connectionListener);
        if (mDesktopLyricView == null) {
            mDesktopLyricView = new DesktopLyricView(mContent, mMediaService);
            mDesktopLyricView.setCallback(this);
            mDesktopLyricView.setOnTouchListener(this);
        }
    }

    private void initWindowManagerParams() {
        int lockState = SettingPreferences.getDesktopLyricState(mContent);

        // The width is the screen width less 16dp and is recomputed on every show, so a rotation
        // picks up the new width.
        int width = Utils.getScreenWidth(mContent) - Utils.dip2px(mContent, 16);
        int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Locked state 2 adds FLAG_NOT_TOUCHABLE, so touches pass through to whatever is
        // underneath.
        if (lockState == 2) {
            flag = flag | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        int type;
        // Overlay type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 19 to 24 use
        // TYPE_TOAST, and 25 or anything below 19 use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 19) {
            type = Build.VERSION.SDK_INT >=26? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:
                            (Build.VERSION.SDK_INT <=24? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE);
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT,
                type, flag, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        layoutParams.y = SettingPreferences.getDesktopLyricPosition(mContent);
        // A stored 0 is treated as unset and replaced by 50dp, so a window dragged to exactly y 0
        // reopens 50dp down.
        if (layoutParams.y == 0) {
            layoutParams.y = Utils.dip2px(mContent, 50);
        }
    }

    public void close() {

    }

    public void show() {
        // Without draw-overlay permission nothing is attached; instead the main screen opens with
        // draw_overlay set so it can request the permission.
        if (PermissionHelper.hasDrawOverlayPermission(mContent)) {
            initDesktopLyric();
            initWindowManagerParams();
            // An already attached view is removed first, because WindowManager throws when asked
            // to add a view that is already attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && mDesktopLyricView.isAttachedToWindow()) {
                mWindowManager.removeView(mDesktopLyricView);
            }

            try {
                mWindowManager.addView(mDesktopLyricView, layoutParams);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // 没有悬浮窗权限，打开主界面
            Intent intent = new Intent(mContent, MainActivity.class);
            intent.putExtra("draw_overlay", true);
            // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP with
            // SINGLE_TOP reuses an existing main screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContent.startActivity(intent);
        }
    }

    public void onConfigurationChanged(Configuration config) {
        // Removing and re-adding rebuilds the layout params, so the window width follows the new
        // screen size.
        onLyricClosed();
        show();
    }

    // 应用退到后台
    public void appInBackground() {
        // 用户没有显示桌面歌词，不需要显示
        if (SettingPreferences.getDesktopLyricState(mContent) == 0) return;
        // 没权限，不显示
        if (!PermissionHelper.hasDrawOverlayPermission(mContent)) return;

        // 已经连接了，证明已经处于显示状态
        if (mMediaService != null && mMediaService.isConnected()) {
            return;
        }

        // Unlike show, this path does not remove an attached view first; the connection check
        // above is what keeps it from adding the view twice.
        initDesktopLyric();
        initWindowManagerParams();
        try {
            mWindowManager.addView(mDesktopLyricView, layoutParams);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 应用回到前台
    public void appInForeground() {
        // When isAndroidWindowsSubsystem() is true, the lyric window stays up while the app is in
        // front.
        if (Utils.isAndroidWindowsSubsystem()) {
            return;
        }
        onLyricClosed();
    }

    /**
     * Returns early unless the service is connected, since a connection is taken to mean the view
     * is attached; the view is only created after the service, so a null service also means there
     * is no view to remove.
     */
    void onLyricClosed() {
        if(mMediaService != null) {
            if( ! mMediaService.isConnected()) {
                return;
            }
            mMediaService.removeCallback(playbackCallback);
            mMediaService.disConnectService();
        }
        if (mDesktopLyricView != null) {
            mDesktopLyricView.hideControlView();
            mWindowManager.removeView(mDesktopLyricView);
        }
    }

    void unlock() {
        if (mMediaService != null) {
            if (mMediaService.isConnected()) {
                // Replaces all flags with NOT_FOCUSABLE and NOT_TOUCH_MODAL, dropping
                // NOT_TOUCHABLE so the window takes touches again; applied only while connected,
                // that is, while the view is attached.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mWindowManager.updateViewLayout(mDesktopLyricView, layoutParams);
            }
        }
    }

    @Override
    public void onLyricLocked() {
        // Keeps the window unfocusable and makes it ignore touches; state 2 is saved so
        // initWindowManagerParams reapplies it on the next show.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mWindowManager.updateViewLayout(mDesktopLyricView, layoutParams);
        mDesktopLyricView.hideControlView();
        SettingPreferences.setDesktopLyricState(mContent, 2);
        mContent.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK"));
        Toasts.show(mContent, mContent.getString(R.string.locked_desktop_lyric));
    }

    @Override
    public void onLyricFontSizeChanged(int sizePx, Paint paint) {
        if (mSentences != null) {
            // Re-wraps the sentences for the new font size; with no lyric loaded there is nothing
            // to adjust.
            LyricResolver.adjustSentences(mSentences, sizePx, paint);
        }
    }

    @Override
    public void onInterceptTouchEvent(MotionEvent event) {
        // Raw actions 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL. A touch cancels any
        // pending hide, and releasing it while the controls are visible re-arms a 5-second hide.
        int action = event.getAction();
        if (action == 0) {
            mDesktopLyricView.removeCallbacks(mHideRunnable);
        } else if ((action == 1 || action == 3) && mDesktopLyricView.isControlViewShow()) {
            mDesktopLyricView.postDelayed(mHideRunnable, 5000L);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Dragging moves the window vertically by the change in raw Y. Example: with y at
                // 150, a down at raw 400 and a move to 430 give y 180, and 430 becomes the new
                // start.
                mTouchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawY = event.getRawY();
                layoutParams.y = (int) (layoutParams.y + (rawY - mTouchStartY));
                mTouchStartY = rawY;
                mWindowManager.updateViewLayout(mDesktopLyricView, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // The final y is saved here and read back by initWindowManagerParams on the next
                // show.
                SettingPreferences.setDesktopLyricPosition(mContent, layoutParams.y);
                if (mDesktopLyricView.isControlViewShow()) {
                    mDesktopLyricView.postDelayed(mHideRunnable, 5000L);
                }
                // When isAndroidWindowsSubsystem() is true, the window is re-added through show
                // after each release.
                if (Utils.isAndroidWindowsSubsystem()) {
                    show();
                }
                break;
            default:
                break;
        }
        // Every event also goes to the gesture detector, whose result is returned, so single taps
        // and long presses are handled.
        return mGestureDetector.onTouchEvent(event);
    }
}
