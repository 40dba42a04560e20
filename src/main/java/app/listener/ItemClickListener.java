/*
 * Click handler with two uses chosen by action: 0 opens a SeekBarDialog on SettingsActivity, built
 * with 0, 25 and position, whose value changes go to UpdateBlurListener and are saved as the
 * background blur; any other action moves LibraryFragment's tab pager to the page at position.
 */
package app.listener;

import android.view.View;

import com.cytevia.music.activity.SettingsActivity;

import app.playlist.LibraryFragment;
import app.ui.dialog.SeekBarDialog;

public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    public final int position;
    public final Object target;

    /**
     * position is the seek bar's start value for action 0 and a page index otherwise.
     */
    public ItemClickListener(Object obj, int i, int i2) {
        this.action = i2;
        this.target = obj;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.action) {
            case 0:
                int i = SettingsActivity.DEFAULT_FLAG;
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                settingsActivity.getClass();
                SeekBarDialog seekBarDialog = new SeekBarDialog(settingsActivity, 0, 25, this.position, false);
                seekBarDialog.listener = new UpdateBlurListener(settingsActivity);
                seekBarDialog.show();
                return;
            default:
                ((LibraryFragment) obj).tabPager.setCurrentItem(this.position);
                return;
        }
    }
}
