package app.listener;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.cytevia.music.activity.SettingsActivity;

import app.model.ArtistPortrait;
import app.model.Lyric;
import app.ui.CallbackDispatcher;
import app.ui.dialog.ValueCallback;
import app.ui2.AppUtils;
import app.alert.DialogParams;
import lyric.view.AlertBuilder;
import response.ResponseCallback;

/**
 * Used by two callers: the update check delivers its parsed response to deliver, and the blur
 * seek bar delivers values to onValueChanged.
 */
public final class UpdateBlurListener implements ResponseCallback, ValueCallback {
    public final SettingsActivity activity;

    public UpdateBlurListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void deliver(Object obj) {
        Lyric lyric = (Lyric) obj;
        int i = SettingsActivity.DEFAULT_FLAG;
        Context context = this.activity;
        // A null response and a release not above 501 both fall through to the single toast at the
        // end.
        if (lyric != null) {
            context.getClass();
            // A newer release exists: show its notes in a non-cancelable dialog
            if (501 < lyric.offset) {
                Toast toast = AppUtils.toast;
                // The shared toast is cancelled so it does not stay over the dialog.
                if (toast != null) {
                    toast.cancel();
                }
                StringBuilder sb = new StringBuilder();
                for (String line : lyric.lines) {
                    sb.append(line);
                    sb.append("\n\n");
                }
                // This removes the trailing separator. For lines "a" and "b", "a\n\nb\n\n" becomes
                // "a\n\nb". With no lines the builder stays empty and this is skipped.
                if (sb.length() >= 2) {
                    sb.delete(sb.length() - 2, sb.length());
                }
                AlertBuilder alertBuilder = new AlertBuilder(context);
                String title = context.getString(2131820588) + lyric.title;
                DialogParams params = (DialogParams) alertBuilder.params;
                params.title = title;
                params.message = sb.toString();
                params.cancelable = false;
                alertBuilder.setPositiveButton(2131820628, new GenericDialogClickListener(0, context));
                params.negativeButtonText = context.getString(2131820594);
                params.negativeButtonListener = null;
                alertBuilder.show();
                return;
            }
        }
        AppUtils.showToast(context, context.getString(2131820589));
    }

    @Override
    public void onValueChanged(int i) {
        int i2 = SettingsActivity.DEFAULT_FLAG;
        SettingsActivity settingsActivity = this.activity;
        settingsActivity.getClass();
        // The new value is stored before any reblur or refresh.
        AppUtils.putInt(i, settingsActivity, "background_blur");
        ArtistPortrait albumInfo = CallbackDispatcher.getInstance().getSessionState();
        // The custom portrait is used first when show_album_bg is on (default true). Otherwise, if
        // show_portrait is on, the artist picture is blurred afresh from its local file, or from
        // the unblurred copy kept for a downloaded one, since the current portrait is already
        // blurred. If neither applies, only the refresh runs.
        if (settingsActivity.getSharedPreferences("setting", 0).getBoolean("show_album_bg", true) && !(albumInfo == null || albumInfo.customPortrait == null)) {
            albumInfo.portrait = AppUtils.blurBitmap(settingsActivity, albumInfo.customPortrait);
        } else if (settingsActivity.getSharedPreferences("setting", 0).getBoolean("show_portrait", true) && !(albumInfo == null || albumInfo.portrait == null)) {
            albumInfo.portrait = AppUtils.blurBitmap(settingsActivity, albumInfo.localPortraitPath != null ? BitmapFactory.decodeFile(albumInfo.localPortraitPath) : albumInfo.blurredPortrait);
        }
        AppUtils.refreshBackground(settingsActivity, true);
        settingsActivity.blurText.setText(String.valueOf(i));
    }
}
