/*
 * Writes each uncaught throwable to a timestamped text file, then hands it to the handler that was
 * the default when this one was constructed, and finally kills the process. getCrashLogFile picks
 * the file location from storage permission and Android version.
 */
package com.cytevia.music.service;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.cytevia.music.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序崩溃捕获，崩溃日志
 *
 */
public class CrashUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public Context context;
    public Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public CrashUncaughtExceptionHandler(Context context) {
        this.context = context;
        // Whatever handler is the default at construction time receives each crash after the log
        // is written.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logging runs first so the file is written even if the delegated handler never returns;
        // the explicit kill and exit then end the process if it does return.
        saveCrashLogToFile(e);
        defaultUncaughtExceptionHandler.uncaughtException(t, e);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public final void saveCrashLogToFile(Throwable e) {
        try {
            File file = getCrashLogFile(generateCrashLogFileName());
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter writer = new PrintWriter(fos);
            writer.println(getCurrentDateTime());
            e.printStackTrace(writer);
            writer.close();
            fos.close();
        } catch (IOException ioException) {
            // An IOException is only printed, so a failed log write still lets delegation go
            // ahead.
            ioException.printStackTrace();
        }
    }

    public final File getCrashLogFile(String fileName) {
        File file;
        // Public Downloads is used only with write permission on Q or lower; otherwise
        // app-specific external storage up to S_V2, and the internal files directory above that.
        if (PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    fileName);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(), fileName);
        }
        return file;
    }

    public final String generateCrashLogFileName() {
        // Names are stamped to the second, so two crashes in the same second share one file and
        // the later write replaces it.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "green_music_crash_log_" + time + ".txt";
    }

    public final String getCurrentDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }
}
