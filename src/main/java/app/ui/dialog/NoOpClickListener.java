/*
 * The input dialog's negative-button handler. It only copies a constant into a local, so it takes
 * no action of its own.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int defaultValue = InputDialog.DEFAULT_VALUE;
    }
}
