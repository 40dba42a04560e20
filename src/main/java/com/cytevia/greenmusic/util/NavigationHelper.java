/*
 * Sizes a placeholder view that stands in for the bottom navigation bar. setNavHeight(Context,
 * View) picks a height from the tint setting, SDK level, immersive flag, orientation and
 * multi-window state, then writes it into the view's layout params through setNavHeight(View,
 * int). The bar height comes from getNavigationSize, which compares the usable display size with
 * the real one. Two static fields keep the latest heights, one from that comparison and one from
 * gesture insets on SDK 35+.
 */
package com.cytevia.greenmusic.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.reflect.Method;

/**
 * 获取底部屏幕底部 移动导航栏高度和状态
 */
public abstract class NavigationHelper {
    /**
     * Last bar height in pixels from getNavigationSize, updated on each setNavHeight(Context,
     * View) call that gets past the early return.
     */
    public static int navigationHeight = 0;
    /**
     * Bottom system-gesture inset from the SDK 35+ insets listener, also reused by the
     * multi-window layout listener.
     */
    public static int gestureVavHeight = 0;

    /**
     * Set height of a fake navigation view.
     * @param view fake navigation view
     */
    public static void setNavHeight(final Context context, final View view) {
        if (view == null || context == null) return;
        // With tinting off, or before KitKat, the height is forced to 0 on SDKs below 35; on 35+
        // the method carries on.
        if (!SettingPreferences.isTintNavigation(context)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < 35) {
                setNavHeight(view, 0);
                return;
            }
        }

        navigationHeight = getNavigationSize(context).y;

        // The context must be an Activity, or this cast throws.
        final Activity activity = (Activity) context;
        boolean isImmersive = (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        // When the bar is hidden in immersive mode, only a portrait height under 80 px is kept;
        // every other case gets 0.
        if (ScreenUtils.isNavBarHide(context) && isImmersive) {
            if (navigationHeight < 80 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setNavHeight(view, navigationHeight);
            } else {
                setNavHeight(view, 0);
            }
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In multi-window mode the height is recomputed on every layout pass: a visible
                // frame whose top is under 200 px gets 0, and any other gets the bar height.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && activity.isInMultiWindowMode()) {
                    final View contentView = activity.findViewById(android.R.id.content);
                    contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        if (r.top < 200) {
                            setNavHeight(view, 0);
                        } else {
                            setNavHeight(view, Build.VERSION.SDK_INT >= 35 ? gestureVavHeight : navigationHeight);
                        }

                    });
                } else if (Build.VERSION.SDK_INT >= 35) {
                    // On SDK 35+ the height follows the bottom gesture inset each time insets
                    // arrive; returning CONSUMED stops the insets from reaching the view's
                    // children.
                    ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemGestures());
                        gestureVavHeight = systemBarsInsets.bottom;
                        setNavHeight(view, gestureVavHeight);
                        return WindowInsetsCompat.CONSUMED;
                    });
                } else {
                    setNavHeight(view, navigationHeight);
                }
            } else {
                setNavHeight(view, 0);
            }
        }
    }

    /**
     * Sets the layout params field directly without requesting layout, so the change shows on the
     * next layout pass. The view must already have layout params.
     */
    public static void setNavHeight(View view, int navigationHeight) {
        if (view != null) {
            if (view.getLayoutParams().height != navigationHeight) {
                view.getLayoutParams().height = navigationHeight;
            }
        }
    }

    /**
     * get the size of navigation bar
     *
     * @return width ：height
     */
    public static Point getNavigationSize(Context context) {
        // A shorter usable height means a bottom bar, sized from the system dimen
        // navigation_bar_height or else from the height gap. For example, real 1080x2400 and
        // usable 1080x2280 with no dimen gives (1080, 120). A narrower usable width means a side
        // bar, returned as (usable height, width gap). Otherwise the result is (0, 0).
        Point displaySize = getAppUsableScreenSize(context);
        Point realSize = getRealScreenSize(context);

        if (displaySize.y < realSize.y) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int height = context.getResources().getDimensionPixelSize(resourceId);
                return new Point(displaySize.x, height);
            } else {
                int height = realSize.y - displaySize.y;
                return new Point(displaySize.x, height);
            }
        } else if (displaySize.x < realSize.x) {
            return new Point(displaySize.y, realSize.x - displaySize.x);
        } else {
            return new Point();
        }
    }

    /**
     * get size of screen
     *
     * @return width : height
     */
    public static Point getAppUsableScreenSize(Context context) {
        // Returns the default display's metrics as (width, height), which leave out areas taken by
        // system bars.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * get real size of screen
     *
     * @return width : height
     */
    public static Point getRealScreenSize(Context context) {
        // Returns the full display size including bars. Before API 17 it calls getRawWidth and
        // getRawHeight by reflection, and if that fails it returns (0, 0).
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            size.x = realMetrics.widthPixels;
            size.y = realMetrics.heightPixels;
        } else {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                size.x = (Integer) mGetRawW.invoke(display);
                size.y = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }
}
