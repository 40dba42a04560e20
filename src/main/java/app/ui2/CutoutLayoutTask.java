/*
 * Sizes a status-bar spacer view once the window's insets are known. When the decor view reports a
 * display cutout with at least one bounding rectangle, the window is set to lay out into the
 * short-edge cutout. The spacer then gets the cutout's top safe inset, which is also stored in the
 * shared cutoutHeight for later calls. A zero top inset falls back to the cached or default status
 * bar height. Without a cutout, sizing is handed to a StatusBarHeightTask in its default-dimension
 * mode.
 */
package app.ui2;

import com.cytevia.music.R;

import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class CutoutLayoutTask implements Runnable {
    public final View decorView;
    public final Window window;
    public final View contentView;
    public final androidx.appcompat.app.AppCompatActivity activity;

    public CutoutLayoutTask(View decorView, Window window, View contentView, androidx.appcompat.app.AppCompatActivity activity) {
        this.decorView = decorView;
        this.window = window;
        this.contentView = contentView;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Root insets are null while the view is not attached, so a missing insets object is
        // treated the same as having no cutout.
        WindowInsets rootInsets = decorView.getRootWindowInsets();
        DisplayCutout displayCutout =
                (rootInsets == null) ? null : rootInsets.getDisplayCutout();
        if (displayCutout != null && !displayCutout.getBoundingRects().isEmpty()) {
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            windowAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(windowAttributes);
            StatusBarUtils.cutoutHeight = displayCutout.getSafeInsetTop();
            if (StatusBarUtils.cutoutHeight > 0) {
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.height = StatusBarUtils.cutoutHeight;
                contentView.setLayoutParams(layoutParams);
            } else {
                if (StatusBarUtils.statusBarHeight <= 0) {
                    StatusBarUtils.statusBarHeight = (int) activity.getResources().getDimension(R.dimen.default_statusbar_height);
                }
                StatusBarUtils.setViewHeight(contentView, StatusBarUtils.statusBarHeight);
            }
        } else {
            contentView.post(new StatusBarHeightTask(activity, contentView, 1));
        }
    }
}
