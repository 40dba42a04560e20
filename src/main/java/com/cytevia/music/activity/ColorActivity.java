/*
 * Hosts a color picker that starts on the app's current theme color and shows the chosen color in
 * a preview image. Two ColorMenuListener instances handle the toolbar's apply item and the
 * picker's color changes, each given this activity. selectedColor and colorPicked are the state
 * written in onSaveInstanceState and read back in onCreate, so a pick survives recreation.
 */
package com.cytevia.music.activity;

import listener.NavigationClickListener;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.listener.BaseThemeActivity;
import app.listener.ColorMenuListener;
import app.ui2.AppUtils;

import com.cytevia.music.R;
import com.cytevia.music.view.ColorPicker;

public class ColorActivity extends BaseThemeActivity {

    public static final int defaultIndex;

    static {
        defaultIndex = 0;
    }

    /**
     * -1 until a color is picked. Whether a pick was made is kept in colorPicked, so a picked
     * color whose ARGB int is -1 still counts.
     */
    public int selectedColor = -1;
    public boolean colorPicked;
    public ImageView colorPreview;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.skin_color_title));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(4, this));
        toolbar.inflateMenu(R.menu.menu_action);
        toolbar.getMenu().findItem(R.id.menu_action).setTitle(getString(R.string.action_apply)).setIcon(R.drawable.ic_check_white_24dp);
        toolbar.setOnMenuItemClickListener(new ColorMenuListener(this));
        ColorPicker colorPicker = (ColorPicker) findViewById(R.id.color_picker);
        // The picker opens on the color the theme uses now, not on selectedColor, even after
        // recreation.
        colorPicker.setColor(AppUtils.getThemeColor(this));
        colorPicker.setOnColorChangedListener(new ColorMenuListener(this));
        colorPreview = (ImageView) findViewById(R.id.preview_image);

        // The bundle is null on first launch, so restoring happens only when the activity is
        // recreated.
        if (savedInstanceState != null) {
            // A missing key falls back to -1, the same value the field starts with.
            selectedColor = savedInstanceState.getInt("selected_color", -1);
            colorPicked = savedInstanceState.getBoolean("color_picked");
            // The preview is redrawn only when a pick was made; otherwise it keeps whatever image
            // the layout gives it.
            if (colorPicked) {
                colorPreview.setImageDrawable(new ColorDrawable(selectedColor));
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // These keys must match the ones read in onCreate, or the restored state falls back to
        // defaults.
        outBundle.putInt("selected_color", selectedColor);
        outBundle.putBoolean("color_picked", colorPicked);
    }
}
