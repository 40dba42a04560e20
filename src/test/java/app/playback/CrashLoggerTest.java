/*
 * Installs a recording handler as the default uncaught-exception handler, then reruns
 * Application.onCreate so that a CrashLogger is put in place over it. A worker thread is then left
 * to die with an exception. The test expects exactly one green_music_crash_log_*.txt file in the
 * files folder, holding a timestamp line and then the stack trace. It also expects the exception
 * to have reached the earlier handler, and it puts back the real handler after the test.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {
    /**
     * The handler in place before the test, put back afterwards so later tests run with the real
     * one.
     */
    private Thread.UncaughtExceptionHandler before;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        before = Thread.getDefaultUncaughtExceptionHandler();
        // The application installed the crash logger at start; the handler it found then (the
        // system's, which ends the process) is the test's stand-in, which only records the call.
        Throwable[] passedOn = new Throwable[1];
        // Records the exception, then throws so it does not return normally; the JVM ignores an
        // exception thrown from an uncaught-exception handler, so only the dying worker is
        // affected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            passedOn[0] = e;
            throw new AssertionError("the process ends here");
        });
        app.onCreate();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger);

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("playback broke");
        });
        worker.start();
        // join returns after the worker has died and its handlers have run, so the log file exists
        // before it is looked for.
        worker.join();

        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("green_music_crash_log_") && name.endsWith(".txt"));
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* span lines and \R matches any line break; the first line is a yyyy-MM-dd
        // HH:mm:ss time, and the trace must contain a frame from this test class.
        assertTrue(text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\R"
                + "java.lang.IllegalStateException: playback broke.*CrashLoggerTest.*"));
        assertEquals("playback broke", passedOn[0].getMessage());
    }
}
