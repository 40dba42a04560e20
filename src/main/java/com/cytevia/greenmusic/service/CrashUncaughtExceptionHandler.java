/*
 * Writes each uncaught exception's stack trace, headed by the current time, to a timestamped text
 * file. It then passes the exception to the previous default handler and ends the process. The log
 * folder depends on the Android version and on storage permission.
 */
package com.cytevia.greenmusic.service;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.cytevia.greenmusic.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public Context context;
    public Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public CrashUncaughtExceptionHandler(Context context) {
        this.context = context;
        // Captured here, so this object must be created before it is installed as the default
        // handler; otherwise it would capture itself.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        saveCrashLogToFile(throwable);
        // The previous handler runs first, and the kill and exit only take effect if it returns.
        defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public final void saveCrashLogToFile(Throwable throwable) {
        try {
            // An IOException while writing is printed and swallowed, so the crash still reaches
            // the previous handler.
            File crashLogFile = getCrashLogFile(generateCrashLogFileName());

            FileOutputStream fos = new FileOutputStream(crashLogFile);
            PrintWriter writer = new PrintWriter(fos);
            writer.println(getCurrentDateTime()); // 加上时间
            throwable.printStackTrace(writer);
            writer.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final File getCrashLogFile(String crashFileName) {
        // Up to API 29 with write permission, the log goes to public Downloads. Otherwise, up to
        // API 32 it goes to the app's external files folder, and above that to internal storage.
        // For example, API 30 with permission uses the external files folder.
        if (PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <= 29) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), crashFileName);
        } else if (Build.VERSION.SDK_INT <= 32) {
            return new File(context.getExternalFilesDir(null), crashFileName);
        } else {
            return new File(context.getFilesDir(), crashFileName);
        }
    }

    public final String generateCrashLogFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "green_music_crash_log_" + timeStamp + ".txt";
    }

    public final String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
