/*
 * Dialog button handler whose action decides what data holds and what a click does: 0 restarts the
 * app from a SettingsActivity (the update dialog's positive button), 1 opens a mail composer for
 * feedback (the about dialog's neutral button), and any other value reads an InputDialog's text.
 * For input, a blank or whitespace-only entry shows a toast and the callback is not run, while
 * non-blank text is passed on untrimmed.
 */
package app.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cytevia.music.activity.SettingsActivity;

import app.ui.dialog.InputCallback;
import app.ui.dialog.InputDialog;
import app.ui2.AppUtils;

public final class GenericDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * A SettingsActivity for actions 0 and 1, an InputDialog for any other action; the casts in
     * onClick fail on the wrong type.
     */
    public final Object data;

    public GenericDialogClickListener(int i, Object obj) {
        this.action = i;
        this.data = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.data;
        switch (this.action) {
            case 0:
                int i2 = SettingsActivity.DEFAULT_FLAG;
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                settingsActivity.getClass();
                AppUtils.restartApp(settingsActivity);
                return;
            case 1:
                int i3 = SettingsActivity.DEFAULT_FLAG;
                Context context = (SettingsActivity) obj;
                context.getClass();
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:feedback@music.example"));
                // resolveActivity returns null when no app handles the mailto SENDTO intent, so a
                // toast is shown instead of starting an activity that cannot be found.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return;
                }
                AppUtils.showToast(context, "请先安装安装邮件应用");
                return;
            default:
                InputDialog inputDialog = (InputDialog) obj;
                String obj2 = inputDialog.input.getText().toString();
                if (obj2.trim().isEmpty()) {
                    Context dialogContext = inputDialog.getContext();
                    Toast toast = AppUtils.toast;
                    // The shared toast is cancelled and the new one stored back into
                    // AppUtils.toast, so repeated blank submits replace the message rather than
                    // queue it.
                    if (toast != null) {
                        toast.cancel();
                    }
                    (AppUtils.toast = Toast.makeText(dialogContext.getApplicationContext(), 2131820845, 1)).show();
                    return;
                }
                InputCallback inputCallback = inputDialog.callback;
                // With no callback set, non-blank text is dropped.
                if (inputCallback != null) {
                    inputCallback.onInput(obj2);
                    return;
                }
                return;
        }
    }
}
