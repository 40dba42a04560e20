/*
 * Lets the user preview a theme color from a ColorPicker. Each pick fills background_image with
 * that color and records it. Done saves the color only if one was picked: it resets TintUtils,
 * stores the theme color and the skin name, flags the background image as changed, sends the
 * lyric-lock broadcast on API 24+ and returns RESULT_OK. The pick and its flag survive recreation
 * through the saved instance state.
 */
package com.cytevia.greenmusic.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.view.ColorPicker;

/**
 * 自定义主题颜色
 */

public class ColorActivity extends BaseActivity {

    /**
     * -1 marks "none yet", but -1 is also opaque white (0xFFFFFFFF). colorChosen is therefore
     * tracked separately to tell a real white pick from no pick.
     */
    public int selectedColor = -1;
    public ImageView backgroundImage;
    private boolean colorChosen = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_color", selectedColor);
        outState.putBoolean("color_chosen", colorChosen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        initView();
        if (savedInstanceState != null) {
            selectedColor = savedInstanceState.getInt("selected_color", -1);
            // Runs after initView, so backgroundImage exists. When the flag is missing it falls
            // back to whether the color differs from -1, and the preview is redrawn after
            // rotation.
            if (savedInstanceState.getBoolean("color_chosen", selectedColor != -1)) {
                tempTintViewColor(selectedColor);
            }
        }
    }

    public final void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.custom_theme_color));
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_done);
        toolbar.getMenu().findItem(R.id.menu_done).setTitle(getString(R.string.done));
        toolbar.getMenu().findItem(R.id.menu_done).setIcon(R.drawable.ic_done_white_24dp);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_done) {
                if (colorChosen) {
                    TintUtils.resetColor();
                    SettingPreferences.setThemeColor(this, selectedColor);
                    // The skin name is the color as a decimal string. For example, 0xFF4CAF50 is
                    // the signed int -11751600 and is stored as "-11751600".
                    SettingPreferences.setSkinCheckedName(this, "" + selectedColor);
                    ArtistHelper.backgroundImageChanged(this, true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK"));
                    }
                    setResult(RESULT_OK);
                }
                // finish runs even when no color was picked. In that case no result is set and the
                // caller sees the default RESULT_CANCELED.
                finish();
            }
            return false;
        });

        ColorPicker colorPicker = findViewById(R.id.color_picker);
        // The picker starts at the current theme color, and every change only previews until Done
        // is pressed.
        colorPicker.setColor(SettingPreferences.getThemeColor(this));
        colorPicker.setOnColorChangedListener(color -> tempTintViewColor(color));

        backgroundImage = findViewById(R.id.background_image);
    }

    public final void tempTintViewColor(int color) {
        selectedColor = color;
        colorChosen = true;
        backgroundImage.setImageDrawable(new ColorDrawable(color));
    }
}
