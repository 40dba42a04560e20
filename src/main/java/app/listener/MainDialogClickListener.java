/*
 * Handles clicks on the main activity's dialogs, with the action chosen by a kind code set at
 * construction. Kind 1 opens the app settings. Kind 2 records privacy consent, schedules a
 * permission request when storage access is missing, and starts an update check. Kind 3 finishes
 * the activity. Kind 0 saves a sleep-timer choice and applies it through the shared timer host.
 * Any other kind either launches an external app with a QR-code link, or saves a bundled QR image
 * to the gallery and then opens a second app.
 */
package app.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.media.session.x_2;
import android.widget.Toast;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import java.io.InputStream;

import app.network.JsonRequest;
import app.playback.SleepTimer;
import app.ui2.AppUtils;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainDialogClickListener(final MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MainActivity activity = this.activity;

        switch (kind) {
        case 1:
            AppUtils.openAppSettings(activity);
            break;

        case 2:
            // Consent is saved before the other steps, so it is stored even if a later step fails.
            AppUtils.putBoolean(activity, "privacy", true);
            if (!AppUtils.hasStoragePermission(activity)) {
                // MainDelayedTask kind 2 takes its default branch, which requests permissions, 150
                // ms later on the activity's handler.
                activity.handler.postDelayed(new MainDelayedTask(activity, 2), 150);
            }
            // The request is kept on the activity and MainMenuHandler kind 0 receives its result.
            // Appending the current milliseconds makes every request URL distinct.
            activity.updateChecker = new JsonRequest(0);
            activity.updateChecker.startAsync(activity, new MainMenuHandler(activity, 0),
                    "https://update-server.example/update/greenmusic_update.json?t=" + System.currentTimeMillis());
            break;

        case 3:
            activity.finish();
            break;

        default:
            // Item 0 opens the external app by package and data URI. If no activity resolves the
            // intent, a toast is shown instead.
            if (which == 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.eg.android.AlipayGphone");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=https://qr.alipay.com/"
                        + AppUtils.alipayQrCode));
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    AppUtils.showToast(activity, "\u8bf7\u5148\u5b89\u88c5\u652f\u4ed8\u5b9d");
                } else {
                    activity.startActivity(intent);
                }
            } else {
                // The asset stream is closed in finally even if decoding throws. A null result
                // from the gallery save is turned into an exception, so both failures reach the
                // same toast and return early, which skips the launch below.
                try {
                    AssetManager assets = activity.getAssets();
                    InputStream open = assets.open("greenmusic_qr.jpg");
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(open);
                    } finally {
                        open.close();
                    }
                    if (AppUtils.saveBitmapToGallery(activity, bitmap) == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    AppUtils.showToast(activity,
                            "\u4fdd\u5b58\u5fae\u4fe1\u652f\u4ed8\u4e8c\u7ef4\u7801\u5230\u76f8\u518c\u5931\u8d25\uff0c\u8bf7\u4f7f\u7528\u652f\u4ed8\u5b9d\uff01");
                    return;
                }
                // This is reached only after the image was saved. The launch adds NEW_TASK and
                // CLEAR_TOP.
                Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
                intent.setPackage("com.tencent.mm");
                intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // If the package cannot handle the action, a short toast replaces the launch and
                // no hint toasts follow.
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    Toast.makeText(activity, "\u8bf7\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(intent);
                    // The long toast is shown three times so the hint stays on screen longer.
                    for (int i = 0; i < 3; i++) {
                        Toast.makeText(activity, R.string.save_dialog_alert, Toast.LENGTH_LONG).show();
                    }
                }

            }
            break;

        case 0: {
            int time;

            // The first item cancels the timer, the others start with their minute count.
            if (which == 0) {
                time = -1;
            } else {
                // The minute count is read from the first two characters of the chosen item, so
                // each item past index 0 must start with two digits. For example, an item
                // beginning "30" gives 30. A shorter text or a non-numeric prefix throws here,
                // before anything is saved.
                time = Integer.parseInt(activity.optionsDialog.items[which].substring(0, 2));
            }

            // The choice is persisted before the timer changes, and -1 means no timer.
            AppUtils.putInt(time, activity, "timing_play_time");
            if (time == -1) {
                AppUtils.showToast(activity, activity.getString(R.string.timing_cancel));
                // The running timer is kept in c_2 on the shared x_2 instance, so it is cancelled
                // no matter which dialog started it.
                x_2 timerHost = x_2.getInstance();
                CountDownTimer running = (SleepTimer) timerHost.c_2;
                if (running != null) {
                    running.cancel();
                }
                // If b holds an activity, that activity also has its menu title cleared and its
                // saved value reset to -1.
                MainActivity owner = (MainActivity) timerHost.b;
                if (owner != null) {
                    owner.setMenuItemTitle("");
                    AppUtils.putInt(-1, owner, "timing_play_time");
                }
            } else {
                AppUtils.showToast(activity, String.format(activity.getString(R.string.timing_start), time));
                x_2 timerHost = x_2.getInstance();
                long minutes = time;
                // Any earlier timer is cancelled first, so only one counts down at a time.
                CountDownTimer running = (SleepTimer) timerHost.c_2;
                if (running != null) {
                    running.cancel();
                }
                // Minutes become milliseconds through a long multiply. For example, 30 * 60000
                // gives 1,800,000 ms.
                CountDownTimer timer = new SleepTimer(timerHost, minutes * 60000L);
                // The timer is stored before it starts, so a later cancel can find it.
                timerHost.c_2 = timer;
                timer.start();
            }
            break;
        }
        }
    }
}
