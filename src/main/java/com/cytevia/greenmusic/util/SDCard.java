package com.cytevia.greenmusic.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the removable storage (SD card) of the device.
 */
public abstract class SDCard {

    /**
     * The root folder of the first removable storage that is mounted, or null when there is none.
     */
    public static File findSdCardPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir == null || !Environment.isExternalStorageRemovable(dir)
                    || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            // The app folder is <root>/Android/data/<package>/files.
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/");
            return index > 0 ? new File(path.substring(0, index)) : dir;
        }
        return null;
    }
}
