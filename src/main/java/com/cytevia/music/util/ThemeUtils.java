package com.cytevia.music.util;

import android.content.Context;

import com.cytevia.greenmusic.util.TintUtils;

/**
 * Hands the saved theme colour to a screen that tints its own views with it.
 */
public final class ThemeUtils {

    /**
     * Receives the theme colour.
     */
    public interface ThemeCallback {
        void onThemeColor(int color);
    }

    public static void applyTheme(Context context, ThemeCallback callback) {
        callback.onThemeColor(TintUtils.getThemeColor(context));
    }
}
