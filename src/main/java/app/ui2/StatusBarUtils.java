/*
 * Shared state and entry point for sizing status-bar spacer views. fitStatusBar picks a path by
 * API level. From API 28, an already known cutout height is applied at once and a CutoutLayoutTask
 * runs 100 ms later on the decor view. From API 19 to 27, a StatusBarHeightTask in mode 0 is
 * posted to the view. Below 19 nothing changes.
 */
package app.ui2;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class StatusBarUtils {
    public static int statusBarHeight;
    /**
     * A single Rect reused by every StatusBarHeightTask to read the visible display frame.
     */
    public static final Rect tempRect = new Rect();
    public static int cutoutHeight = 0;

    public static void fitStatusBar(androidx.appcompat.app.AppCompatActivity activity, View targetView) {
        if (targetView == null) return;

        if (Build.VERSION.SDK_INT >= 28) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            if (cutoutHeight != 0) {
                ViewGroup.LayoutParams params = targetView.getLayoutParams();
                params.height = cutoutHeight;
                targetView.setLayoutParams(params);
            }
            decorView.postDelayed(new CutoutLayoutTask(decorView, window, targetView, activity), 100L);
        } else if (Build.VERSION.SDK_INT >= 19) {
            targetView.post(new StatusBarHeightTask(activity, targetView, 0));
        }
    }

    public static void setViewHeight(View view, int height) {
        if (view == null) return;
        // Heights are forced to 0 whenever AppUtils reports the Windows subsystem.
        int finalHeight = AppUtils.isAndroidWindowsSubsystem() ? 0 : height;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = finalHeight;
        view.setLayoutParams(params);
    }
}
