/*
 * Returns the colors of the system wallpaper from the given manager; the result can be null.
 */
package app.ui2;

import android.app.WallpaperColors;
import android.app.WallpaperManager;

// Helper class for wallpaper color extraction
public abstract class WallpaperUtils {
    public static WallpaperColors loadWallpaperColors(WallpaperManager manager) {
        return manager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
    }
}
