/*
 * Builds the advanced settings screen with two switches, each backed by a boolean preference:
 * immersive status bar and navigation bar tinting. Each switch starts from its stored value. Every
 * toggle writes the new value back and then sends a broadcast intent that carries only an action.
 * A switch whose feature is unavailable is greyed out and gets no listener, so this screen never
 * changes its stored value: immersive needs KitKat or later, and tinting needs a navigation bar.
 */
package com.cytevia.music.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.util.NavigationHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.music.R;
import com.cytevia.music.view.ColorSwitch;

/**
 * app高级选项界面，包括沉浸式状态栏、导航栏，导航栏着色等
 */
public class AdvancedActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.about_advanced));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ColorSwitch immersiveSwitch = (ColorSwitch) findViewById(R.id.advanced_immersive);
        ColorSwitch tintNavigationSwitch = (ColorSwitch) findViewById(R.id.advanced_tint_navigation);

        // KITKAT is API level 19; on older devices the immersive switch is disabled instead of
        // wired up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The checked state is set before the listener is attached, so showing the stored
            // value neither writes the preference nor sends a broadcast.
            immersiveSwitch.setChecked(SettingPreferences.getBoolean(this, "status_immersive"));
            immersiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The preference is written first and the intent sent second, so the new value
                    // is already stored when the broadcast goes out.
                    SettingPreferences.putBoolean(AdvancedActivity.this, "status_immersive", isChecked);
                    sendBroadcast(new Intent("com.cytevia.greenmusic.THEME_CHANGE"));
                }
            });
        } else {
            disableSwitch(immersiveSwitch);
        }

        // Only a positive navigation bar height enables the tint switch. Zero or below greys it out
        // with no listener.
        if (NavigationHelper.getNavigationSize(this).y <= 0) {
            disableSwitch(tintNavigationSwitch);
        } else {
            // As with the immersive switch, the state is restored before the listener exists, so
            // this initial setChecked triggers no write.
            tintNavigationSwitch.setChecked(SettingPreferences.isTintNavigation(this));
            tintNavigationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingPreferences.putBoolean(AdvancedActivity.this, "tint_navigation", isChecked);
                    // Navigation tinting uses its own action, separate from the theme-change
                    // action the immersive switch sends.
                    sendBroadcast(new Intent("com.cytevia.greenmusic.NAVIGATION_CHANGE"));
                }
            });
        }
    }

    /**
     * Disables the switch so it ignores taps and draws its text in light grey. It leaves the
     * checked state and any listener alone, which is why callers use it only on switches they
     * never gave a listener.
     */
    private static void disableSwitch(ColorSwitch colorSwitch) {
        colorSwitch.setEnabled(false);
        colorSwitch.setTextColor(Color.LTGRAY);
    }
}
