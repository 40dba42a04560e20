/*
 * Catches uncaught exceptions and writes the stack trace, with a timestamp, to a text file. It
 * then passes the exception to the handler that was the default before this instance existed, and
 * ends the process.
 */
package app.playback;

import android.os.Build;
import android.os.Environment;
import android.os.Process;

import app.ui2.AppUtils;

import com.cytevia.music.MusicApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    public final MusicApplication app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogger(MusicApplication musicApplication) {
        super();
        this.app = musicApplication;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public File getLogFile(String s) {
        // Picks the folder by API level and permission. Above API 32 it uses the internal files
        // dir. Otherwise, without the write permission or above API 29, it uses the app's external
        // files dir. Only at API 29 or lower with the permission does it use the public Download
        // folder. Example: API 28 with the permission gives Download, and API 31 gives the
        // external files dir.
        File file = Build.VERSION.SDK_INT > 32 ? new File(this.app.getFilesDir(), s) : (!AppUtils.hasPermission(this.app, "android.permission.WRITE_EXTERNAL_STORAGE") || Build.VERSION.SDK_INT > 29 ? new File(this.app.getExternalFilesDir(null), s) : new File(Environment.getExternalStoragePublicDirectory("Download"), s));
        return file;
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // The name is precise to the second, so two crashes in the same second share a name
            // and the later write overwrites the earlier file.
            File file = this.getLogFile("green_music_crash_log_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".txt");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            PrintWriter printWriter = new PrintWriter(fileOutputStream);
            printWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            throwable.printStackTrace(printWriter);
            printWriter.close();
            fileOutputStream.close();
        }
        catch(IOException iOException) {
            // A failed write is only printed; the default handler and the process kill still run.
            iOException.printStackTrace();
        }

        this.defaultHandler.uncaughtException(thread, throwable);
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
}
