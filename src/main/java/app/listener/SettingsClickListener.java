/*
 * Click handler for rows and links on SettingsActivity, with action choosing the branch. The
 * choice rows (shake level, language, notification text colour, notification size) read the stored
 * index from the setting preferences, default 0, and open a single-choice AlertBuilder list with
 * it preselected, passing the index and a DialogChoiceListener that saves a new pick. The about
 * dialog creates further instances of this class for its three links. Other branches close the
 * activity, start an asynchronous update request answered by UpdateBlurListener, show a bundled
 * HTML page in a WebView, or open a web page in a browser.
 */
package app.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytevia.music.activity.SettingsActivity;

import app.ui2.AppUtils;
import app.alert.DialogParams;
import lyric.view.AlertBuilder;
import app.network.JsonRequest;

public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    /**
     * Branch selector: 0 finish, 1 shake, 2 language, 3 about, 4 text colour, 5 size, 6 update
     * check, 7 privacy page, any other value the external link.
     */
    public final int action;

    public SettingsClickListener(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Set by whichever browser failure branch runs and shown once after the if/else.
        Toast makeText;
        SettingsActivity settingsActivity = this.activity;
        switch (this.action) {
            case 0:
                int i = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.finish();
                return;
            case 1:
                int i2 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                // The stored index is both the preselected item and DialogChoiceListener's
                // initialValue; action numbers differ between the classes, e.g. language is 2 here
                // but 0 there.
                int i3 = settingsActivity.getSharedPreferences("setting", 0).getInt("shake_level", 0);
                AlertBuilder alertBuilder = new AlertBuilder(settingsActivity);
                alertBuilder.addItem(2130903048, i3, new DialogChoiceListener(settingsActivity, i3, 2));
                alertBuilder.show();
                return;
            case 2:
                int i4 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                int i5 = settingsActivity.getSharedPreferences("setting", 0).getInt("language_code", 0);
                AlertBuilder alertBuilder2 = new AlertBuilder(settingsActivity);
                alertBuilder2.addItem(2130903041, i5, new DialogChoiceListener(settingsActivity, i5, 0));
                alertBuilder2.show();
                return;
            case 3:
                // About dialog with links to the update check, the privacy page and the record site
                int i6 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                View inflate = View.inflate(settingsActivity, 2131492922, null);
                TextView textView = inflate.findViewById(2131296270);
                // The version text is passed as the format argument of the resource string.
                textView.setText(settingsActivity.getString(2131820587, "5.0.1"));
                TextView textView2 = inflate.findViewById(2131296419);
                // Each link gets its own instance of this class: 6 for the update check, 7 for the
                // privacy page, 8 for the external site.
                textView2.setOnClickListener(new SettingsClickListener(settingsActivity, 6));
                textView2.setTextColor(AppUtils.getAccentColor(settingsActivity));
                TextView textView3 = inflate.findViewById(2131296418);
                textView3.setTextColor(AppUtils.getAccentColor(settingsActivity));
                textView3.setOnClickListener(new SettingsClickListener(settingsActivity, 7));
                TextView textView4 = inflate.findViewById(2131296545);
                textView4.setTextColor(AppUtils.getAccentColor(settingsActivity));
                textView4.setOnClickListener(new SettingsClickListener(settingsActivity, 8));
                AlertBuilder alertBuilder3 = new AlertBuilder(settingsActivity);
                // The inflated layout becomes the dialog's custom view through DialogParams; the
                // neutral button, set the same way below, sends feedback through
                // GenericDialogClickListener action 1.
                DialogParams controlleralertBuilder3 = (DialogParams) alertBuilder3.params;
                controlleralertBuilder3.view = inflate;
                alertBuilder3.setPositiveButton(2131820610, null);
                alertBuilder3.setNegativeButton(null);
                GenericDialogClickListener dialogClickListener = new GenericDialogClickListener(1, settingsActivity);
                controlleralertBuilder3.neutralButtonText = controlleralertBuilder3.context.getText(2131820598);
                controlleralertBuilder3.neutralButtonListener = dialogClickListener;
                alertBuilder3.show();
                return;
            case 4:
                int i7 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                int i8 = settingsActivity.getSharedPreferences("setting", 0).getInt("notication_textcolor", 0);
                AlertBuilder alertBuilder4 = new AlertBuilder(settingsActivity);
                alertBuilder4.addItem(2130903046, i8, new DialogChoiceListener(settingsActivity, i8, 1));
                alertBuilder4.show();
                return;
            case 5:
                int i9 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                int i10 = settingsActivity.getSharedPreferences("setting", 0).getInt("notication_size", 0);
                AlertBuilder alertBuilder5 = new AlertBuilder(settingsActivity);
                alertBuilder5.addItem(2130903045, i10, new DialogChoiceListener(settingsActivity, i10, 3));
                alertBuilder5.show();
                return;
            case 6:
                int i11 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                // Without a network the request is never started; only a toast is shown.
                if (!AppUtils.isNetworkAvailable(settingsActivity)) {
                    AppUtils.showToast(settingsActivity, settingsActivity.getString(2131820825));
                    return;
                }
                AppUtils.showToast(settingsActivity, settingsActivity.getString(2131820659));
                // deliver shows the release dialog only when the parsed response's offset exceeds
                // 501, otherwise a toast.
                UpdateBlurListener updateRequestListener = new UpdateBlurListener(settingsActivity);
                StringBuilder sb = new StringBuilder("https://storage.example/update/greenmusic_update.json?t=");
                // The current time as the t value makes each request URL unique, so a cached copy
                // of the update file is not reused.
                sb.append(System.currentTimeMillis());
                new JsonRequest(0).startAsync(settingsActivity, updateRequestListener, sb.toString());
                return;
            case 7:
                int i12 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                // Any exception while building the WebView or showing the dialog is swallowed, so
                // the click then does nothing.
                try {
                    WebView webView = new WebView(settingsActivity);
                    webView.loadUrl("file:///android_asset/music-privacy.html");
                    AlertBuilder alertBuilder6 = new AlertBuilder(settingsActivity);
                    ((DialogParams) alertBuilder6.params).view = webView;
                    alertBuilder6.setPositiveButton(2131820610, null);
                    alertBuilder6.setNegativeButton(null);
                    alertBuilder6.show();
                    return;
                } catch (Exception unused2) {
                    return;
                }
            default:
                int i13 = SettingsActivity.DEFAULT_FLAG;
                settingsActivity.getClass();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
                // Two failures get different toasts: no app resolves the VIEW intent, or starting
                // it throws.
                if (intent.resolveActivity(settingsActivity.getPackageManager()) != null) {
                    try {
                        settingsActivity.startActivity(intent);
                        return;
                    } catch (Exception unused3) {
                        makeText = Toast.makeText(settingsActivity, "请使用浏览器打开", 1);
                    }
                } else {
                    makeText = Toast.makeText(settingsActivity, "没有找到浏览器，无法打开链接!", 1);
                }
                makeText.show();
                return;
        }
    }
}
