package com.cytevia.music;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.activity.scan.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (README, "Start the app"): the application and
 * the launcher activity are created through the real manifest and resources, the device's Music
 * folder (and its media store) holds the audio files of -Dmusic.dir, the first start is gone through
 * as its user would (privacy, permission, scan, play the first song), and the window is written to
 * -Dstart.png with its visible texts printed to the output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        String dir = System.getProperty("music.dir", "");
        if (!dir.isEmpty()) {
            copyAudioFiles(new File(dir), music);
        }
        DeviceMedia.register(music);
        DeviceMediaStore.index(music);
        // As on a device, the system creates the app's service when the app binds it.
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();

        // The first start, as its user goes through it: agree to the privacy page, allow the
        // storage permission it asks for, scan the device's music (menu Scan, Start scan, Done),
        // then open Local music and tap the first song.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(android.R.id.button1).performClick();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            idle();
        }
        activity.mainToolbar.getMenu().performIdentifierAction(R.id.action_scan, 0);
        ShadowActivity.IntentForResult scanIntent = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, scanIntent.intent).setup();
        Button scanButton = scan.get().findViewById(R.id.import_btn);
        scanButton.performClick();
        String done = scan.get().getString(R.string.music_detail);
        for (int i = 0; i < 200 && !done.contentEquals(scanButton.getText()); i++) {
            Thread.sleep(50);
            idle();
        }
        System.out.println("START: scan: " + ((TextView) scan.get().findViewById(R.id.import_name)).getText());
        scanButton.performClick();
        scan.pause().stop().destroy();
        shadowOf(activity).receiveResult(scanIntent.intent, Activity.RESULT_CANCELED, null);
        waitIdle();
        activity.findViewById(R.id.item_play).performClick();
        waitIdle();
        ListView songs = activity.findViewById(R.id.music_list);
        if (songs != null && songs.getAdapter() != null && songs.getAdapter().getCount() > 0) {
            songs.performItemClick(songs.getChildAt(0), 0, 0);
            waitIdle();
        }

        View window = activity.getWindow().getDecorView().getRootView();
        writePng(window, new File(System.getProperty("start.png", "target/start.png")));
        printTexts(window);
    }

    /** Runs the main looper until it is idle. */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets work on other threads finish (a second at most), running the main looper meanwhile. */
    static void waitIdle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    static void copyAudioFiles(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            throw new IOException("no such folder: " + from);
        }
        to.mkdirs();
        for (File file : files) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void writePng(View view, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: window " + view.getWidth() + "x" + view.getHeight() + " written to " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
