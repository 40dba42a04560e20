/*
 * Builds the settings screen from the "setting" SharedPreferences file. Each row shows its stored
 * value, either by using a stored int as an index into a string array or by showing the number
 * directly. SettingsClickListener, SettingsCheckListener and ItemClickListener each receive this
 * activity and an int code that tells them which setting they handle. The notification rows exist
 * only below API 24, and the navigation-tint row is hidden when AppUtils reports the Android
 * Windows subsystem.
 */
package com.cytevia.music.activity;

import compat.ViewRefresher;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.d_2;

import app.listener.BaseThemeActivity;
import app.listener.ItemClickListener;
import app.listener.SettingsCheckListener;
import app.listener.SettingsClickListener;
import app.ui2.AppUtils;

import com.cytevia.music.R;
import com.cytevia.music.view.ColorSwitch;

public class SettingsActivity extends BaseThemeActivity {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public TextView languageText;
    public TextView shakeLevelText;
    public TextView blurText;
    public TextView notificationSizeText;
    public TextView notificationColorText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.action_settings));
        toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 0));
        // On API 24 and above the notification group is hidden, and notificationSizeText and
        // notificationColorText stay null.
        if (Build.VERSION.SDK_INT >= 24) {
            findViewById(R.id.item_notification).setVisibility(View.GONE);
        } else {
            notificationSizeText = (TextView) findViewById(R.id.notification_size);
            notificationColorText = (TextView) findViewById(R.id.notification_color);
            // The stored int is used directly as an array index, so it must lie within
            // notification_color_array; the default 0 shows the first entry.
            int colorIndex = getSharedPreferences("setting", 0).getInt("notication_textcolor", 0);
            String[] colorArray = getResources().getStringArray(R.array.notification_color_array);
            notificationColorText.setText(colorArray[colorIndex]);
            findViewById(R.id.item_notification_color).setOnClickListener(new SettingsClickListener(this, 4));

            int sizeIndex = getSharedPreferences("setting", 0).getInt("notication_size", 0);
            String[] sizeArray = getResources().getStringArray(R.array.notification_size_array);
            notificationSizeText.setText(sizeArray[sizeIndex]);
            findViewById(R.id.item_notification_size).setOnClickListener(new SettingsClickListener(this, 5));
        }

        languageText = (TextView) findViewById(R.id.language_name);
        // Same index lookup as the notification rows: a stored language_code of 2 shows the third
        // name in language_name_array.
        int index = getSharedPreferences("setting", 0).getInt("language_code", 0);
        String[] languages = getResources().getStringArray(R.array.language_name_array);
        languageText.setText(languages[index]);
        findViewById(R.id.item_language).setOnClickListener(new SettingsClickListener(this, 2));

        shakeLevelText = (TextView) findViewById(R.id.shake_level);
        int shakeLevel = getSharedPreferences("setting", 0).getInt("shake_level", 0);
        shakeLevelText.setText(getResources().getStringArray(R.array.shake_level)[shakeLevel]);
        findViewById(R.id.item_shake_level).setOnClickListener(new SettingsClickListener(this, 1));

        ColorSwitch autoSwitch = (ColorSwitch) findViewById(R.id.switch_auto_play);
        autoSwitch.setChecked(getSharedPreferences("setting", 0).getBoolean("auto_play", false));
        autoSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 4));

        ColorSwitch focusSwitch = (ColorSwitch) findViewById(R.id.switch_audio_focus);
        // Audio focus defaults to on when the key was never written, while auto play above
        // defaults to off.
        focusSwitch.setChecked(getSharedPreferences("setting", 0).getBoolean("audio_focus", true));
        focusSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));

        blurText = (TextView) findViewById(R.id.blur_level);
        // The blur level is shown as its raw number, with 15 as the default, rather than through a
        // string array.
        int value = getSharedPreferences("setting", 0).getInt("background_blur", 15);
        blurText.setText(String.valueOf(value));

        // The same value is read again and handed to ItemClickListener as its starting value, with
        // code 0.
        value = getSharedPreferences("setting", 0).getInt("background_blur", 15);
        findViewById(R.id.item_blur).setOnClickListener(new ItemClickListener(this, value, 0));

        ColorSwitch lrcSwitch = (ColorSwitch) findViewById(R.id.switch_lrc);
        lrcSwitch.setChecked(getSharedPreferences("setting", 0).getBoolean("show_portrait", true));
        lrcSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 2));

        ColorSwitch albumBgSwitch = (ColorSwitch) findViewById(R.id.switch_album_bg);
        albumBgSwitch.setChecked(getSharedPreferences("setting", 0).getBoolean("show_album_bg", true));
        albumBgSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 3));

        if (AppUtils.isAndroidWindowsSubsystem()) {
            findViewById(R.id.item_tint_navigation).setVisibility(View.GONE);
        } else {
            ColorSwitch tintNavSwitch = (ColorSwitch) findViewById(R.id.switch_tint_navigation);
            Point screenSize = AppUtils.getScreenSize(this);
            // On VANILLA_ICE_CREAM and later, the switch is passed to a window-insets listener on
            // the decor view together with this activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewRefresher.setOnApplyWindowInsets(getWindow().getDecorView(), new d_2(this, tintNavSwitch));
            } else if (screenSize.y <= 0) {
                tintNavSwitch.setEnabled(false);
                tintNavSwitch.setTextColor(-3355444);
            }
            // a disabled switch keeps its default state and gets no listener
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM || screenSize.y > 0) {
                tintNavSwitch.setChecked(getSharedPreferences("setting", 0).getBoolean("tint_navigation", true));
                tintNavSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
            }
        }

        // Code 3 makes SettingsClickListener handle the skin row.
        findViewById(R.id.item_skin).setOnClickListener(new SettingsClickListener(this, 3));
    }
}
