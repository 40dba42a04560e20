/*
 * Sizes a placeholder View that stands in for the status bar, so content clears the system bar or
 * a display cutout. applyNotch picks a path by SDK level. On API 28 and up it first reapplies the
 * last cached cutout height. After 100 ms it reads the root window insets: if a cutout is present,
 * it sets the window to short-edges cutout layout and uses the cutout's safe top inset, otherwise
 * the app's own height resource. On API 19 to 27 it uses the framework status_bar_height
 * dimension. The static fields are shared by every call and activity.
 */
package com.cytevia.music.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cytevia.greenmusic.R;

/**
 * 刘海屏处理助手
 */
public abstract class NotchHelper {

    /**
     * Scratch rectangle reused by each multi-window check; its contents mean something only right
     * after getWindowVisibleDisplayFrame fills it.
     */
    public static final Rect rect = new Rect();
    /**
     * Last safe top inset read from a cutout, in pixels; zero means none read yet or no top inset,
     * which skips the early apply on the next call.
     */
    public static int notchHeight = 0;
    /**
     * Cached result of getNormalStatusBarHeight; zero until first read.
     */
    public static int normalStatusBarHeight;

    /**
     * 根据API设置状态栏高度
     *
     * @param activity  状态栏所在的Activity
     * @param statusBar 用作状态栏占位的View
     */
    @SuppressLint({"NewApi"})
    public static void applyNotch(final Activity activity, final View statusBar) {

        // A null placeholder makes the whole call a no-op.
        if (statusBar == null) {
            return;
        }

        int sdk_level = Build.VERSION.SDK_INT;
        if (sdk_level >= 28) {
            final Window window = activity.getWindow();
            final View decorView = window.getDecorView();
            //先使用上次取到的刘海高度
            if (notchHeight != 0) {
                ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                params.height = notchHeight;
                statusBar.setLayoutParams(params);
            }
            // If the decor view still has no root insets after the delay, the task returns and the
            // placeholder keeps whatever height it had.
            decorView.postDelayed(() -> {
                if (decorView.getRootWindowInsets() == null) {
                    return;
                }
                DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                // A cutout counts only if it reports at least one bounding rect; otherwise the
                // normal-height branch runs.
                if (displayCutout != null && displayCutout.getBoundingRects().size() > 0) {
                    //设置刘海屏显示区域
                    WindowManager.LayoutParams params = window.getAttributes();
                    NotchHelperApi1.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    window.setAttributes(params);
                    // For example, a safe top inset of 80 px sets the placeholder to 80 and caches
                    // 80 for the next call; an inset of 0 caches 0 and falls back to the resource
                    // height.
                    notchHeight = displayCutout.getSafeInsetTop();
                    if (notchHeight > 0) {
                        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
                        lp.height = notchHeight;
                        statusBar.setLayoutParams(lp);
                    } else {
                        setCustomStatusBarHeight(statusBar, getNormalStatusBarHeight(activity));
                    }
                } else {
                    //设置正常高度
                    statusBar.post(() -> {
                        // In multi-window mode a visible frame whose top is 150 px or more down
                        // the screen is taken as not touching the status bar, so the placeholder
                        // collapses to 0.
                        if (activity.isInMultiWindowMode()) {
                            statusBar.getWindowVisibleDisplayFrame(rect);
                            if (rect.top >= 150) {
                                setCustomStatusBarHeight(statusBar, 0);
                                return;
                            }
                        }
                        setCustomStatusBarHeight(statusBar, getNormalStatusBarHeight(activity));
                    });
                }
            }, 100);
        } else if (sdk_level >= 19) {
            statusBar.post(() -> {
                // isInMultiWindowMode exists only from API 24, hence the extra check; here a top
                // of exactly 150 keeps the system height, since the test is strictly greater.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                    statusBar.getWindowVisibleDisplayFrame(rect);
                    if (rect.top > 150) {
                        setCustomStatusBarHeight(statusBar, 0);
                        return;
                    }
                }
                // Uses the framework dimension, not the app's statusbarHeight resource.
                setCustomStatusBarHeight(statusBar, getStatusBarHeight(activity));
            });
        }
    }

    /**
     * 设置状态栏View的高度
     */
    public static void setCustomStatusBarHeight(View statusBar, int statusBarHeight) {
        if (statusBar != null) {
            //Windows品牌设备上状态栏高度设为0
            if (Build.BRAND.equalsIgnoreCase("Windows")) {
                statusBarHeight = 0;
            }
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        //获取status_bar_height资源的ID
        int result = 0;
        // The framework dimension is looked up by name at runtime; if it is missing the id is 0
        // and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 从应用资源中获取默认状态栏高度
     */
    public static int getNormalStatusBarHeight(Context context) {
        // Read once and cached; the float dimension is truncated by the cast, so 24.7 becomes 24.
        // A value of 0 or less is re-read on every call.
        if (normalStatusBarHeight <= 0) {
            normalStatusBarHeight = (int) context.getResources().getDimension(R.dimen.statusbarHeight);
        }
        return normalStatusBarHeight;
    }
}
