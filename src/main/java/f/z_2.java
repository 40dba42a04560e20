package f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.dialog.PlaylistDialog;

/**
 * The play queue dialog's THEME_CHANGE receiver (kind 1): redraws the dialog's cover and status
 * bar space in the new theme.
 */
public final class z_2 extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public z_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((PlaylistDialog) target).refreshCover();
    }
}
