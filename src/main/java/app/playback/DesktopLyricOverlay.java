/*
 * Shows the current and next lyric lines in a floating window over other apps. If the overlay
 * permission is missing, show() opens the main activity instead. Otherwise it builds the client,
 * view and helpers, rebuilds the window parameters and attaches the view; hide() disconnects the
 * client and removes the view. updateLines swaps the displayed pair only when the playing line
 * index leaves the range held by lineIndexer. A vertical drag moves the window, and lifting the
 * finger saves the position under the key createLayoutParams reads on the next show.
 */
package app.playback;

import app.task.ProgressRunnable;

import app.AppContext;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.listener.MainGestureListener;
import app.listener.PlayerCallbacks;
import app.model.Sentence;
import app.playback.control.PlaybackClient;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;

import com.cytevia.music.activity.MainActivity;

import java.util.ArrayList;

import lyric.view.LyricCallback;
import lyric.view.LyricControlView;
import app.lyric.ScrollState;

public final class DesktopLyricOverlay implements LyricCallback, View.OnTouchListener {

    public final AppContext context;
    public ArrayList lyricLines;
    public PlaybackClient lyricsManager;
    public LyricControlView lyricView;
    public ScrollState lineIndexer;
    public ProgressRunnable hideTask;
    public GestureDetector gestureDetector;
    public final PlayerCallbacks playerCallbacks;
    public final WindowManager windowManager;
    public int lyricIndex;
    public WindowManager.LayoutParams layoutParams;
    public float lastTouchY;
    public final CallbackDispatcher dispatcher;

    public DesktopLyricOverlay(final AppContext context) {
        this.playerCallbacks = new PlayerCallbacks(6, this);
        this.dispatcher = new CallbackDispatcher(13, this);
        this.context = context;
        this.windowManager = (WindowManager)context.getSystemService("window");
    }

    public static void updateLines(final DesktopLyricOverlay desktopLyricOverlay, final int lyricIndex) {
        // Does nothing until lines are loaded; lineIndexer must already exist, so this may only
        // run after initViews.
        if (desktopLyricOverlay.lyricLines == null || desktopLyricOverlay.lyricLines.isEmpty()) {
            return;
        }
        // An index inside lineIndexer's [start, end) keeps the current display, so repeated
        // updates within one line change nothing.
        if (lyricIndex < desktopLyricOverlay.lineIndexer.start || lyricIndex >= desktopLyricOverlay.lineIndexer.end) {
            final ScrollState lineIndexer = desktopLyricOverlay.lineIndexer;
            final ArrayList lyricLines = desktopLyricOverlay.lyricLines;
            lineIndexer.update(lyricLines, lyricIndex);
            final int current = lineIndexer.index;
            // the two view lines alternate: even indexes go to the first line, odd ones to the second
            if (current % 2 == 0) {
                desktopLyricOverlay.lyricView.setHighLine(((Sentence)desktopLyricOverlay.lyricLines.get(current)).lyric, true);
                desktopLyricOverlay.lyricView.setNextLine((current < desktopLyricOverlay.lyricLines.size() - 1) ? ((Sentence)desktopLyricOverlay.lyricLines.get(current + 1)).lyric : "", false);
            }
            else {
                desktopLyricOverlay.lyricView.setNextLine(((Sentence)desktopLyricOverlay.lyricLines.get(current)).lyric, true);
                desktopLyricOverlay.lyricView.setHighLine((current < desktopLyricOverlay.lyricLines.size() - 1) ? ((Sentence)desktopLyricOverlay.lyricLines.get(current + 1)).lyric : "", false);
            }
        }
    }

    public void initViews() {
        if (this.hideTask == null) {
            this.hideTask = new ProgressRunnable(16, this);
        }
        if (this.lineIndexer == null) {
            this.lineIndexer = new ScrollState();
        }
        if (this.gestureDetector == null) {
            this.gestureDetector = new GestureDetector(this.context, new MainGestureListener(1, this));
        }
        if (this.lyricsManager == null) {
            this.lyricsManager = new PlaybackClient(this.context);
        }
        // Each helper is created once and kept across show and hide. The client reconnects on
        // every call because hide disconnects it, and it must exist before the view, whose
        // constructor takes it.
        this.lyricsManager.connect(this.dispatcher);
        if (this.lyricView == null) {
            (this.lyricView = new LyricControlView(this.context, this.lyricsManager)).setCallback(this);
            this.lyricView.setOnTouchListener(this);
        }
    }

    public void createLayoutParams() {
        final Context context = this.context;
        final int n = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 16);
        int n2;
        // Flag 8 is FLAG_NOT_FOCUSABLE; setting 2 adds FLAG_NOT_TOUCHABLE (16) for a total of 24,
        // so touches pass through the lyric window to whatever lies below.
        if (AppUtils.getPreferences(context).getInt("desktop_lyric_toggle", 0) == 2) {
            n2 = 24;
        }
        else {
            n2 = 8;
        }
        int n3;
        // Window type: 2038 (TYPE_APPLICATION_OVERLAY) from API 26, 2005 (TYPE_TOAST) for 19 to
        // 24, and 2002 (TYPE_PHONE) for 25 and below 19.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 26) {
                n3 = 2038;
            }
            else if (Build.VERSION.SDK_INT <= 24) {
                n3 = 2005;
            }
            else {
                n3 = 2002;
            }
        }
        else {
            n3 = 2002;
        }
        this.layoutParams = new WindowManager.LayoutParams(n, -2, n3, n2, -3);
        this.layoutParams.gravity = 49;
        this.layoutParams.y = context.getSharedPreferences("setting", 0).getInt("desktop_lyric_position", 0);
        // Gravity 49 is top plus horizontal centre, so y is measured from the top of the screen. A
        // stored 0 counts as unset and becomes 50 dp, so a window dragged exactly to y 0 reappears
        // at 50 dp.
        if (this.layoutParams.y == 0) {
            this.layoutParams.y = AppUtils.dpToPx(context, 50);
        }
    }

    public void hide() {
        if (this.lyricsManager != null) {
            // With an inactive client this returns before the view is touched.
            if (!this.lyricsManager.active) {
                return;
            }
            this.lyricsManager.removeListener(this.playerCallbacks);
            this.lyricsManager.disconnect();
        }
        if (this.lyricView != null) {
            this.lyricView.hideControls();
            this.windowManager.removeView(this.lyricView);
        }
    }

    public void show() {
        if (!AppUtils.canDrawOverlays(this.context)) {
            final Intent intent = new Intent(this.context, MainActivity.class);
            intent.putExtra("draw_overlay", true);
            // 872415232 combines NEW_TASK, SINGLE_TOP and CLEAR_TOP.
            intent.setFlags(872415232);
            this.context.startActivity(intent);
            return;
        }
        this.initViews();
        this.createLayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            // Detaches a view that is still attached so the same view is never added twice; a
            // failing addView below is ignored.
            if (this.lyricView.isAttachedToWindow()) {
                this.windowManager.removeView(this.lyricView);
            }
        }
        try {
            this.windowManager.addView(this.lyricView, this.layoutParams);
        }
        catch (Exception ex) {}
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 0: {
                this.lastTouchY = motionEvent.getRawY();
                break;
            }
            case 2: {
                final float rawY = motionEvent.getRawY();
                final WindowManager.LayoutParams layoutParams = this.layoutParams;
                // A drag moves the window by the finger's travel since the last event: rawY 320
                // after 300 adds 20 to y.
                layoutParams.y += (int)(rawY - this.lastTouchY);
                this.lastTouchY = rawY;
                this.windowManager.updateViewLayout(this.lyricView, this.layoutParams);
                break;
            }
            case 1: {
                // On lift the position is saved, and if the child with this id is showing,
                // hideTask is posted to run after five seconds.
                AppUtils.putInt(this.layoutParams.y, this.context, "desktop_lyric_position");
                if (this.lyricView.findViewById(2131296459).isShown()) {
                    this.lyricView.postDelayed(this.hideTask, 5000L);
                }
                if (AppUtils.isAndroidWindowsSubsystem()) {
                    // When AppUtils.isAndroidWindowsSubsystem() holds, the window is detached and
                    // re-added through show.
                    this.show();
                    break;
                }
                break;
            }
        }
        // Every event also reaches the gesture detector, and its result is returned.
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
}
