/*
 * A global-layout listener that reacts to changes in the observed view's visible window frame.
 * Which constructor is used fixes the mode. The playlist-dialog constructor gives mode 0, which
 * passes the frame top to the dialog's list. The two-view constructor gives mode 1, which sets the
 * target view's top margin.
 */
package app.ui.dialog;

import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.ui2.AppUtils;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyEvent.Callback target;
    public final View view;
    // 0: passes the visible top to the playlist dialog's list, 1: adjusts the target view's top margin
    public final int mode;

    /**
     * Used for mode 1, where target must be a View because it is cast to one.
     */
    public LayoutListener(View observedView, View targetView) {
        this.mode = 1;
        this.view = observedView;
        this.target = targetView;
    }

    public final void onGlobalLayout() {
        switch (this.mode) {
            case 0:
                PlaylistDialog playlistDialog = (PlaylistDialog) this.target;
                Rect rect = new Rect();
                this.view.getWindowVisibleDisplayFrame(rect);
                playlistDialog.listView.setWindowsTop(rect.top);
                return;
            default:
                Rect rect2 = new Rect();
                this.view.getWindowVisibleDisplayFrame(rect2);
                // A frame top under 200 px gives a zero margin. Anything else gives an
                // SDK-dependent inset, with API 35 and up using its own value.
                if (rect2.top < 200) {
                    AppUtils.setViewMarginTop((View) this.target, 0);
                } else {
                    AppUtils.setViewMarginTop((View) this.target, Build.VERSION.SDK_INT >=
                            35 ? AppUtils.TOP_INSET_API35 : AppUtils.TOP_INSET_DEFAULT);
                }
                return;
        }
    }

    /**
     * Mode 0; the target is cast back to PlaylistDialog on each layout pass.
     */
    public LayoutListener(PlaylistDialog playlistDialog, View observedView) {
        this.mode = 0;
        this.target = playlistDialog;
        this.view = observedView;
    }
}
