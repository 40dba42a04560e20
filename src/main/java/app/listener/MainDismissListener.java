/*
 * When a dialog is dismissed, runs a follow-up on the object given at construction. Kind 0
 * refreshes the main activity's background, and any other kind releases a playlist dialog's
 * resources.
 */
package app.listener;

import android.content.DialogInterface;

import com.cytevia.music.activity.MainActivity;

import app.ui.dialog.PlaylistDialog;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public MainDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface arg0) {
        switch (kind) {
        // The target's type must match the kind, or the cast throws ClassCastException.
        case 0:
            ((MainActivity) target).onBackgroundRefresh();
            break;

        default:
            ((PlaylistDialog) target).releaseResources();
            break;
        }
    }
    
}
