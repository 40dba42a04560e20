package com.cytevia.greenmusic.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's folders (skins, lyrics, downloads) and small file operations.
 */
public abstract class FileUtil {

    /**
     * The root of the shared storage, ending with a separator.
     */
    public static final String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /**
     * The app's folder of that name, under its external files folder "GreenMusic".
     */
    public static String getPath(Context context, String name) {
        return new File(context.getExternalFilesDir("GreenMusic"), name).getAbsolutePath();
    }

    public static void createDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * A new file in the skin folder for a cropped custom image, named by the time so the skins
     * sort in the order they were added.
     */
    public static Uri getCustomImageUri(Context context) {
        String directory = getPath(context, "skin");
        createDirectory(directory);
        return Uri.fromFile(new File(directory, System.currentTimeMillis() + ".jpg"));
    }
}
