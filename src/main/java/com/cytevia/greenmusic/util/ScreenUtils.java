package com.cytevia.greenmusic.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Screen facts read from the system settings.
 */
public abstract class ScreenUtils {

    /**
     * True when the navigation bar is hidden: full-screen gestures (the "force_fsg_nav_bar" switch
     * of some vendors) or gesture navigation ("navigation_mode" 2).
     */
    public static boolean isNavBarHide(Context context) {
        ContentResolver resolver = context.getContentResolver();
        return Settings.Global.getInt(resolver, "force_fsg_nav_bar", 0) != 0
                || Settings.Secure.getInt(resolver, "navigation_mode", 0) == 2;
    }
}
