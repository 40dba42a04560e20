/*
 * Switches an activity's window between translucent bars, hidden navigation and an opaque
 * navigation bar. toggleSystemUIState reads the tint_navigation setting and the current
 * orientation, then delegates to one of the three public methods, which set decor-view visibility
 * flags and window flags per API level. Each setSystemUiVisibility call replaces the whole flag
 * set, so the last method called decides the result. Below KitKat none of them changes anything.
 */
package com.cytevia.greenmusic.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class SystemUIHelper {

  public static void toggleSystemUIState(Activity activity) {
    // Any orientation other than portrait, including undefined, takes the second branch; with tint
    // off, both branches restore the opaque navigation bar.
    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      if (SettingPreferences.isTintNavigation(activity)) {
        enableTranslucentNavigationAndStatus(activity);
      } else {
        disableTranslucentNavigation(activity);
      }
    } else {
      if (SettingPreferences.isTintNavigation(activity)) {
        hideNavigation(activity);
      } else {
        disableTranslucentNavigation(activity);
      }
    }
  }

  public static void hideNavigation(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // IMMERSIVE_STICKY lets a swipe reveal the bars briefly, after which they hide again without
      // these flags being reset.
      activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Point point = NavigationHelper.getNavigationSize(activity);
      int systemUiVisibility;
      // The fullscreen flags, which also hide the status bar, are added only when NavigationHelper
      // reports a positive y size.
      if (point.y > 0) {
        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      } else {
        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      }
      activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }
  }

  public static void disableTranslucentNavigation(Activity activity) {
    Window window = activity.getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      // setNavigationBarColor takes effect only while the window draws system bar backgrounds, so
      // this flag must be added first.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setNavigationBarColor(Color.BLACK);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
  }

  public static void enableTranslucentNavigationAndStatus(Activity activity) {
    Window window = activity.getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the transparent colors below would be ignored;
      // the layout flags let content extend behind both bars.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      // KitKat has no bar color setters, so the translucent status and navigation flags provide
      // the see-through bars instead.
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
  }
}
