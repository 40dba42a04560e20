/*
 * Switch handler that saves the new checked state to a boolean preference chosen by action: 0
 * audio_focus, 1 tint_navigation, 2 show_portrait, 3 show_album_bg, any other value auto_play. The
 * navigation and portrait flags then send a broadcast so other parts of the app can react, and the
 * album background flag starts a TaskRunnable on a new thread, keeping that work off the main
 * thread.
 */
package app.listener;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import com.cytevia.music.activity.SettingsActivity;

import app.compat.TaskRunnable;
import app.ui2.AppUtils;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsCheckListener(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Context context = this.activity;
        // The flag is saved on every change, programmatic setChecked calls included, because the
        // listener does not tell them apart from taps.
        switch (this.action) {
            case 0:
                int i = SettingsActivity.DEFAULT_FLAG;
                context.getClass();
                AppUtils.putBoolean(context, "audio_focus", z);
                return;
            case 1:
                int i2 = SettingsActivity.DEFAULT_FLAG;
                context.getClass();
                AppUtils.putBoolean(context, "tint_navigation", z);
                context.sendBroadcast(new Intent("com.cytevia.greenmusic.NAVIGATION_CHANGE"));
                return;
            case 2:
                int i3 = SettingsActivity.DEFAULT_FLAG;
                context.getClass();
                AppUtils.putBoolean(context, "show_portrait", z);
                context.sendBroadcast(new Intent("com.cytevia.greenmusic.APP_ARTIST_PORTRAIT"));
                return;
            case 3:
                int i4 = SettingsActivity.DEFAULT_FLAG;
                context.getClass();
                AppUtils.putBoolean(context, "show_album_bg", z);
                // The preference is written first, so the task sees the new flag if it reads it.
                new Thread(new TaskRunnable(13, context)).start();
                return;
            default:
                int i5 = SettingsActivity.DEFAULT_FLAG;
                context.getClass();
                AppUtils.putBoolean(context, "auto_play", z);
                return;
        }
    }
}
