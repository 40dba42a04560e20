/*
 * Sets a spacer view's height to match the status bar. Mode 0 reads the platform status_bar_height
 * dimension. Any other mode uses the shared StatusBarUtils.statusBarHeight, filling it from the
 * app's default dimension when it is unset. In multi-window mode, a window whose visible frame
 * starts well below the screen top gets height 0.
 */
package app.ui2;

import com.cytevia.music.R;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public final class StatusBarHeightTask implements Runnable {
    public final int mode;           // 0: system status bar height, otherwise: default dimension
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final View view;

    public StatusBarHeightTask(androidx.appcompat.app.AppCompatActivity activity, View view, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (Build.VERSION.SDK_INT >= 24) {
                    if (activity.isInMultiWindowMode()) {
                        Rect rect = StatusBarUtils.tempRect;
                        view.getWindowVisibleDisplayFrame(rect);
                        // A visible frame starting more than 150 px down collapses the spacer; the
                        // default branch below also collapses it at exactly 150.
                        if (rect.top > 150) {
                            StatusBarUtils.setViewHeight(view, 0);
                            return;
                        }
                    }
                }
                int statusBarHeight = 0;
                // When the framework dimension is absent, resourceId is 0 and the height stays 0.
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
                }
                StatusBarUtils.setViewHeight(view, statusBarHeight);
                break;
            default:
                if (activity.isInMultiWindowMode()) {
                    Rect rect = StatusBarUtils.tempRect;
                    view.getWindowVisibleDisplayFrame(rect);
                    if (rect.top >= 150) {
                        StatusBarUtils.setViewHeight(view, 0);
                        return;
                    }
                }
                // The default dimension is read once and kept in the shared static, so later tasks
                // and CutoutLayoutTask reuse it.
                if (StatusBarUtils.statusBarHeight <= 0) {
                    StatusBarUtils.statusBarHeight = (int) activity.getResources().getDimension(R.dimen.default_statusbar_height);
                }
                StatusBarUtils.setViewHeight(view, StatusBarUtils.statusBarHeight);
                break;
        }
    }
}
