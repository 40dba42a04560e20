/*
 * A runnable posted with a kind code that picks a delayed action on the main activity. Kind 0
 * toggles the on-screen lyric window if overlay drawing is allowed, and otherwise shows a notice
 * dialog that cannot be cancelled. Every other kind requests permissions. MainDialogClickListener
 * posts kind 2 through the activity's handler.
 */
package app.listener;

import android.content.Intent;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import app.alert.DialogParams;
import lyric.view.AlertBuilder;
import app.ui2.AppUtils;

public final class MainDelayedTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainDelayedTask(final MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity this_activity = activity;
        switch (kind) {
        case 0:
            if (AppUtils.canDrawOverlays(this_activity)) {
                AppUtils.showToast(this_activity, this_activity.getString(R.string.lyric_screen_open_sccuess));
                // The toggle goes out as a broadcast, so this task only signals the action and
                // whatever receives it does the work.
                this_activity.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE"));
                // Outside the Windows subsystem, the whole task moves to the back and other
                // screens stay in front.
                if (!AppUtils.isAndroidWindowsSubsystem()) {
                    this_activity.moveTaskToBack(true);
                }
            } else {
                // This is reached only when overlay permission is missing. The dialog has a single
                // OK button and cannot be dismissed with back.
                AlertBuilder builder = new AlertBuilder(this_activity);
                DialogParams params = (DialogParams) builder.params;
                params.message = params.context.getText(R.string.lyric_screen_open_message);
                params.positiveButtonText = this_activity.getString(R.string.ok);
                params.positiveButtonListener = null;
                params.cancelable = false;
                builder.show();
            }
            break;

        // Kind 1 and the default branch make the same request.
        case 1:
            AppUtils.requestPermissions(this_activity);
            break;    

        default:
            AppUtils.requestPermissions(this_activity);
            break;
        }
    }
}
