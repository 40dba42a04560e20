/*
 * File helpers that create directories, resolve cache paths under the app's external files area,
 * and judge whether a song record is stale.
 */
package app.ui2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public abstract class FileUtils {
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public static void createDirectory(String path) {
        File file = new File(path , "");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static boolean isStaleRecord(Context context, String path) {
        // An empty or null path is stale regardless of the setting; otherwise a record is stale
        // only when "auto_del_not_exists_record" (default true) is on and the file is missing.
        if (TextUtils.isEmpty(path)) return true;
        return AppUtils.getPreferences(context).getBoolean("auto_del_not_exists_record", true)
                && !new File(path).exists();
    }

    public static String getCacheFilePath(Context context, String fileName) {
        return new File(context.getExternalFilesDir("GreenMusic"), fileName).getAbsolutePath();
    }
}
