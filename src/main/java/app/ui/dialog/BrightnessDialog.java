/*
 * A brightness picker built on the seek-bar dialog, with a check box added. Each accepted value
 * also passes the box's checked flag to the music repository held in listener2.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import app.music.MusicRepository;
import app.toggle.CheckedChangeListener;

public final class BrightnessDialog extends SeekBarDialog {
    public CheckBox checkBox;
    public boolean checked;
    public MusicRepository listener2;

    public BrightnessDialog(Context context, int value, boolean checked) {
        // Range 50 to 200, shown as a decimal, so a value of 150 reads "1.5". The super
        // constructor already calls the overridden bindViews, so checkBox exists before it is used
        // below, but checked is still false at that point.
        super(context, 50, 200, value, true);
        this.checked = checked;
        this.checkBox.setChecked(checked);
        this.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(1, this));
    }

    @Override // app.ui.dialog.SeekBarDialog
    public final int getLayoutId() {
        return 2131492925;
    }

    @Override // app.ui.dialog.SeekBarDialog
    public final void bindViews(View view) {
        super.bindViews(view);
        this.checkBox = (CheckBox) view.findViewById(2131296369);
    }

    @Override // app.ui.dialog.SeekBarDialog
    public final void setValue(int newValue) {
        super.setValue(newValue);
        MusicRepository musicRepository = this.listener2;
        if (musicRepository != null) {
            // Only the checked flag is passed here, not the new value; a null repository skips the
            // call.
            musicRepository.applyPlayParamToAll(this.checked);
        }
    }
}
