/*
 * Lets the user pick a theme color and previews it live on the navigation bar, toolbar and status
 * bar views of this layout before anything is saved. Every color the picker reports goes through
 * applyColor, which records it in selectedColor and sets colorPicked. The toolbar's OK action
 * stores that color as theme_color and broadcasts a theme change only when a pick was made, then
 * finishes either way. The navigation icon finishes without saving. The pick and its flag go into
 * the instance state, so an unconfirmed choice is previewed again after recreation.
 */
package com.cytevia.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.view.ColorPicker;
import com.cytevia.music.R;

/**
 * 主题颜色选择界面
 */
public class ThemeSelectActivity extends BaseActivity {

    /**
     * -1 until something is picked. Whether a pick was made is kept in colorPicked, so a picked
     * color whose int is exactly -1 still counts.
     */
    int selectedColor = -1;

    /**
     * Turns true only inside applyColor, so pressing OK without any reported color change leaves
     * theme_color untouched.
     */
    private boolean colorPicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.select_color));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right-action menu is inflated and its item retitled to the OK label, making that
        // item this screen's confirm button.
        toolbar.inflateMenu(R.menu.menu_right_action);
        toolbar.getMenu().findItem(R.id.right_action).setTitle(getString(R.string.action_ok));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.right_action:
                        // Without a pick, OK behaves like the back icon: nothing is stored and no
                        // broadcast is sent.
                        if (colorPicked) {
                            TintUtils.resetColor();
                            SettingPreferences.putInt(
                                    ThemeSelectActivity.this, "theme_color", selectedColor);
                            //发送广播，通知主题改变
                            sendBroadcast(new Intent("com.cytevia.greenmusic.THEME_CHANGE"));
                        }
                        ThemeSelectActivity.this.finish();
                        break;
                    default:
                        break;
                }
                // Returning false reports the click as not consumed; the activity has already been
                // told to finish by this point.
                return false;
            }
        });

        ColorPicker pickerView = (ColorPicker) findViewById(R.id.colorPickerView);
        // The picker starts at the stored theme color, while selectedColor stays -1 and
        // colorPicked false until the listener fires.
        pickerView.setColor(SettingPreferences.getThemeColor(this));
        pickerView.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyColor(color);
            }
        });

        // After recreation, the saved pick is reapplied so the preview bars match it again. A
        // state without a pick restores nothing.
        if (savedInstanceState != null) {
            // selectedColor is read back even without a pick; in that case it is the -1 it was
            // saved with, and the flag check below skips the preview.
            selectedColor = savedInstanceState.getInt("selected_color", -1);
            if (savedInstanceState.getBoolean("color_picked", false)) {
                applyColor(selectedColor);
            }
        }
    }

    /**
     * Besides previewing, this records the pick that confirm will store. The status bar takes the
     * color itself when status_immersive is on, otherwise the colour darkened by FOREGROUND_COLOR.
     */
    final void applyColor(int color) {
        selectedColor = color;
        colorPicked = true;
        TintUtils.tintView(findViewById(R.id.navigationBar), color);
        TintUtils.tintView(findViewById(R.id.toolbar), color);
        if (SettingPreferences.getBoolean(this, "status_immersive")) {
            TintUtils.tintView(findViewById(R.id.statusbar), color);
        } else {
            // compositeColors lays FOREGROUND_COLOR over the chosen color by its alpha: a fully
            // opaque foreground would hide the choice completely, while a fully transparent one
            // leaves it unchanged.
            TintUtils.tintView(findViewById(R.id.statusbar), ColorUtils.compositeColors(TintUtils.FOREGROUND_COLOR, color));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so the restore in onCreate can tell a real pick from the -1
        // default.
        outState.putInt("selected_color", selectedColor);
        outState.putBoolean("color_picked", colorPicked);
    }
}
