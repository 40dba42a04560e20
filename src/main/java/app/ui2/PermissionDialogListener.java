/*
 * Dialog click handler that either opens this app's system details settings page and closes the
 * activity, or only closes the activity, as chosen by which.
 */
package app.ui2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int which;          // 0 opens the app's settings page, otherwise only finishes
    public final androidx.appcompat.app.AppCompatActivity activity;

    public PermissionDialogListener(androidx.appcompat.app.AppCompatActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonClicked) {
        // Only the mode given at construction decides the outcome; the clicked button index is
        // ignored.
        switch (which) {
            case 0:
                Intent intent = new Intent();
                // The details settings action needs a package URI naming this app, built from the
                // activity's own package name.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
