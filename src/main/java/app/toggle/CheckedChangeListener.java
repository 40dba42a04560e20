package app.toggle;

import android.widget.CompoundButton;

import app.ui.dialog.BrightnessDialog;

/**
 * Kind 1: the speed/pitch dialog's "apply to all songs" box; the new state is kept on the dialog
 * and saved (or cleared) at once.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BrightnessDialog dialog = (BrightnessDialog) target;
        dialog.checked = isChecked;
        if (dialog.listener2 != null) {
            dialog.listener2.applyPlayParamToAll(isChecked);
        }
    }
}
