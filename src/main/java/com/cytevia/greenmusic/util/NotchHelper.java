/*
 * Sizes a placeholder view, passed as target, to the height the top of the screen needs so that
 * content clears a notch or the status bar. On P and later it reads the display cutout 100 ms
 * after posting to the decor view. On KitKat through O it reads the system status bar dimension,
 * and below KitKat it changes nothing. The static fields are shared by every caller.
 */
package com.cytevia.greenmusic.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.cytevia.greenmusic.R;

public abstract class NotchHelper {

    /**
     * Cached pixel height from R.dimen.status_bar_height; a value of zero or less means it has not
     * been read yet.
     */
    public static int normalStatusBarHeight;
    public static final Rect rect = new Rect();
    /**
     * Top safe inset from the last cutout read. A later applyNotch applies it at once, for example
     * 96 px, before its own delayed read overwrites it.
     */
    public static int notchHeight = 0;

    public static void applyNotch(final Activity activity, View target) {
        if (target == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = activity.getWindow().getDecorView();
            // The cached inset is applied without waiting for the delay; the posted runnable below
            // still runs and may replace it.
            if (notchHeight != 0) {
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = notchHeight;
                target.setLayoutParams(layoutParams);
            }

            // Delayed so the decor view can report its root insets; null insets are handled the
            // same as having no cutout.
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Read the display cutout after a short delay
                    DisplayCutout displayCutout = null;
                    WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                    if (rootWindowInsets != null) {
                        displayCutout = rootWindowInsets.getDisplayCutout();
                    }

                    // A cutout counts only if it has at least one bounding rectangle; otherwise
                    // the status bar path in the else branch runs.
                    if (displayCutout != null && !displayCutout.getBoundingRects().isEmpty()) {
                        final Window window = activity.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        // The window may draw into the cutout on short edges, so the placeholder
                        // has to cover the inset itself.
                        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(layoutParams);
                        notchHeight = displayCutout.getSafeInsetTop();
                        if (notchHeight > 0) {
                            ViewGroup.LayoutParams layoutParams1 = target.getLayoutParams();
                            layoutParams1.height = notchHeight;
                            target.setLayoutParams(layoutParams1);
                        } else {
                            // No top inset: fall back to the normal status bar height
                            setCustomStatusBarHeight(target, getNormalStatusBarHeight(activity));
                        }
                    } else {
                        target.post(new Runnable() {
                            @Override
                            public void run() {
                                // In multi-window mode a window placed well below the top gets no status bar space
                                if (activity.isInMultiWindowMode()) {
                                    target.getWindowVisibleDisplayFrame(rect);
                                    // A frame top of exactly 150 already zeroes the height here,
                                    // while the branch for older versions needs more than 150.
                                    if (rect.top >= 150) {
                                        setCustomStatusBarHeight(target, 0);
                                        return;
                                    }
                                }
                                setCustomStatusBarHeight(target, getNormalStatusBarHeight(activity));
                            }
                        });
                    }
                }
            }, 100);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            target.post(new Runnable() {
                @Override
                public void run() {
                    // isInMultiWindowMode exists only from N, so on KitKat through M the system
                    // status bar height is always used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (activity.isInMultiWindowMode()) {
                            target.getWindowVisibleDisplayFrame(rect);
                            if (rect.top > 150) {
                                setCustomStatusBarHeight(target, 0);
                                return;
                            }
                        }
                    }
                    setCustomStatusBarHeight(target, getStatusBarHeight(activity));
                }
            });
        }
    }

    /**
     * A null target is ignored, and when Utils.isAndroidWindowsSubsystem() is true the height is
     * forced to 0 whatever was passed.
     */
    public static void setCustomStatusBarHeight(View target, int statusHeight) {
        if (target != null) {
            if (Utils.isAndroidWindowsSubsystem()) {
                statusHeight  = 0;
            }
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.height = statusHeight;
            target.setLayoutParams(layoutParams);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height by name; if it is missing the id is 0 and 0 is
        // returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNormalStatusBarHeight(Context context) {
        if (normalStatusBarHeight <= 0) {
            // Reads the app's own dimension and truncates, so 24.75 becomes 24; a result of 0 is
            // read again on the next call.
            normalStatusBarHeight = (int) context.getResources().getDimension(R.dimen.status_bar_height);
        }
        return normalStatusBarHeight;
    }
}
