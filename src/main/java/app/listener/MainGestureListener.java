/*
 * One gesture listener is shared by several views, and a kind code decides how the stored target
 * reacts. Kind 0 opens the main activity's loading dialog on a double tap or a long press. Kind 1
 * toggles a desktop lyric overlay's controls on a single tap. Kind 2 opens the loading dialog from
 * a lyric view on a double tap, but only when that view has a listener and lines. Gestures a kind
 * does not handle fall back to the default behaviour.
 */
package app.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.view.LyricView;

import lyric.view.LyricControlView;
import app.playback.DesktopLyricOverlay;
import app.player.PreviewUpdateListener;

public final class MainGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int kind;
    public final Object target;

    public MainGestureListener(int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean result;

        switch (kind) {

        case 1:
            DesktopLyricOverlay overlay = (DesktopLyricOverlay) target;
            // The target must be a DesktopLyricOverlay, and its lyricView provides both the
            // controls and the hide task.
            LyricControlView lyricView = overlay.lyricView;
            // Toggle the controls; once shown they are hidden again after six seconds.
            if (lyricView.findViewById(2131296459).isShown()) {
                lyricView.hideControls();
            } else {
                lyricView.setBackgroundDrawable(lyricView.controlBackground);
                lyricView.findViewById(2131296459).setVisibility(View.VISIBLE);
            }
            // Visibility is checked again after the toggle, because isShown also depends on the
            // ancestors being visible. The hide task is posted only if the controls actually ended
            // up on screen.
            if (overlay.lyricView.findViewById(2131296459).isShown()) {
                overlay.lyricView.postDelayed(overlay.hideTask, 6000);
            }
            // Kind 1 consumes the tap, while other kinds return the default result.
            result = true;
            break;

        default:
            result = super.onSingleTapUp(e);

        }
        return result;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean result;

        switch (kind) {

        case 0:
            MainActivity activity = (MainActivity) target;
            activity.showLoadingDialog();
            result = true;
            break;

        case 2:
            LyricView view = (LyricView) target;
            // Without a listener or lines, the tap goes to the default handling. Otherwise the
            // activity is reached through the listener's lyric fragment, so that listener must be
            // a PreviewUpdateListener whose fragment is attached.
            if (view.lyricListener == null || view.lyricLines == null) {
                result = super.onDoubleTap(e);
            } else {
                ((MainActivity) ((PreviewUpdateListener) view.lyricListener).lyricFragment.getActivity())
                        .showLoadingDialog();
                result = true;
            }
            break;

        default:
            result = super.onDoubleTap(e);

        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Only kind 0 reacts to a long press.
        switch (kind) {

        case 0:
            ((MainActivity) target).showLoadingDialog();
            break;

        }
    }

    private void onShowPressEvent(MotionEvent e) {
    }

    private void onFlingEvent(MotionEvent e) {
    }
}
