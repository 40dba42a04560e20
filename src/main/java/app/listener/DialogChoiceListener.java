/*
 * Handles a pick in a single-choice settings dialog, with action choosing which setting the picked
 * index goes to: language, notification text colour, shake level or notification size.
 * SettingsClickListener builds each dialog from the stored index and passes that same index here
 * as initialValue, so picking it again only closes the dialog. Otherwise the index is saved under
 * its preferences key, the matching summary text on SettingsActivity is set from the string array
 * the dialog listed, and a broadcast lets other parts of the app react.
 */
package app.listener;

import android.content.DialogInterface;
import android.content.Intent;

import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.activity.SettingsActivity;

import app.ui2.AppUtils;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Branch selector: 0 language, 1 notification text colour, 2 shake level, any other value
     * notification size.
     */
    public final int action;
    public final SettingsActivity activity;
    public final int initialValue;

    /**
     * Parameter order is (activity, initialValue, action), e.g. (activity, storedShakeLevel, 2)
     * for the shake dialog.
     */
    public DialogChoiceListener(SettingsActivity settingsActivity, int i, int i2) {
        this.action = i2;
        this.activity = settingsActivity;
        this.initialValue = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity = this.activity;
        int i2 = this.initialValue;
        switch (this.action) {
            case 0:
                int i3 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                if (i2 == i) {
                    dialogInterface.dismiss();
                    return;
                }
                AppUtils.putInt(i, settingsActivity, "language_code");
                dialogInterface.dismiss();
                // Language is applied by starting MainActivity again rather than by a broadcast.
                settingsActivity.startActivity(new Intent(settingsActivity, MainActivity.class));
                return;
            case 1:
                int i4 = SettingsActivity.DEFAULT_FLAG;
                if (i2 == i) {
                    settingsActivity.getClass();
                    dialogInterface.dismiss();
                    return;
                }
                String[] stringArray = settingsActivity.getResources().getStringArray(2130903046);
                // The index i is both the array position and the stored value, so it must lie
                // within the array the dialog showed.
                settingsActivity.notificationColorText.setText(stringArray[i]);
                AppUtils.putInt(i, settingsActivity, "notication_textcolor");
                // Index 0 is the default entry, and only it shows a restart hint toast.
                if (i == 0) {
                    AppUtils.showToast(settingsActivity, "选择默认可能需要重启app才能生效");
                }
                settingsActivity.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_INVERSE_COLOR"));
                dialogInterface.dismiss();
                return;
            case 2:
                int i5 = SettingsActivity.DEFAULT_FLAG;
                if (i2 == i) {
                    settingsActivity.getClass();
                    dialogInterface.dismiss();
                    return;
                }
                String[] stringArray2 = settingsActivity.getResources().getStringArray(2130903048);
                settingsActivity.shakeLevelText.setText(stringArray2[i]);
                AppUtils.putInt(i, settingsActivity, "shake_level");
                dialogInterface.dismiss();
                // Index 0 sends the close action and any other level the open action.
                settingsActivity.sendBroadcast(new Intent(i == 0 ? "com.cytevia.greenmusic.SHAKE_CLOSE" : "com.cytevia.greenmusic.SHAKE_OPEN"));
                return;
            // Reached with action 3, which SettingsClickListener uses for the notification size
            // dialog.
            default:
                int i6 = SettingsActivity.DEFAULT_FLAG;
                if (i2 == i) {
                    settingsActivity.getClass();
                    dialogInterface.dismiss();
                    return;
                }
                String[] stringArray3 = settingsActivity.getResources().getStringArray(2130903045);
                settingsActivity.notificationSizeText.setText(stringArray3[i]);
                AppUtils.putInt(i, settingsActivity, "notication_size");
                settingsActivity.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_SIZE_CHANGE"));
                dialogInterface.dismiss();
                return;
        }
    }
}
