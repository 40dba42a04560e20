/*
 * Handles a pick in the play-order dialog: a new choice saves its label under "musicOrderName" and
 * notifies the callback, and the dialog closes either way.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;

public final class OrderSelectListener implements DialogInterface.OnClickListener {
    public final int mode; // index of the currently selected order
    public final Context context;
    public final String[] options;
    public final MusicListener callback;

    public OrderSelectListener(int mode, Context context, String[] options, MusicListener callback) {
        this.mode = mode;
        this.context = context;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Tapping the row that is already selected (which equals mode) saves nothing and skips the
        // callback.
        if (mode != which) {
            String order = this.options[which];
            AppUtils.putString(this.context, "musicOrderName", order);
            callback.onComplete();
        }
        dialog.dismiss();
    }
}
