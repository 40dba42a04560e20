package com.cytevia.music;

import android.app.WallpaperColors;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper under Robolectric (robolectric.properties names it): Robolectric 4.18.1's
 * own WallpaperManager shadow refers to Android 16 classes and cannot load on SDK 35, so this one
 * takes its place. The host device has no wallpaper, so it has no wallpaper colours.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    @Implementation
    protected WallpaperColors getWallpaperColors(int which) {
        return null;
    }
}
