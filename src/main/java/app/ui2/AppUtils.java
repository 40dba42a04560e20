package app.ui2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Shared helpers of the main build: permissions, preferences, formatting and the shared state that
 * the screens and the playback service read.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // Runtime permissions start at API 23; below that an install-time grant counts as granted.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
