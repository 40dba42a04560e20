package com.cytevia.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.cytevia.music.R;
import com.cytevia.music.i.m;
import com.cytevia.music.i.q;
import com.cytevia.music.view.ColorPicker;

/**
 * 主题颜色选择界面
 */
public class ThemeSelectActivity extends a_2 {

    /**
     * -1 means nothing has been picked yet. A picked color whose int is exactly -1 is treated the
     * same way.
     */
    int selectedColor = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorselect_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.select_color));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.a(R.menu.menu_right_action);
        toolbar.getMenu().findItem(R.id.right_action).setTitle(getString(R.string.action_ok));
        toolbar.setOnMenuItemClickListener(new Toolbar.c() {
            @Override
            public boolean a(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.right_action:
                        // Confirming with no pick just closes the screen, so nothing is written
                        // and no broadcast is sent.
                        if (selectedColor != -1) {
                            q.a();
                            m.a(
                                    ThemeSelectActivity.this, "theme_color", selectedColor);
                            //发送广播，通知主题改变
                            sendBroadcast(new Intent("com.cytevia.greenmusic.THEME_CHANGE"));
                        }
                        ThemeSelectActivity.this.finish();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        ColorPicker pickerView = (ColorPicker) findViewById(R.id.colorPickerView);
        // The listener is set after setColor, so the starting color is not counted as a pick. Only
        // moving the picker sets selectedColor.
        pickerView.setColor(m.a(this));
        pickerView.setOnColorChangedListener(new ColorPicker.a_2() {
            @Override
            public void a(int color) {
                applyColor(color);
            }
        });

        // After recreation, the saved pick is reapplied so the preview bars match it again. A
        // saved -1 restores nothing.
        if (savedInstanceState != null) {
            selectedColor = savedInstanceState.getInt("selected_color", -1);
            if (selectedColor != -1) {
                applyColor(selectedColor);
            }
        }
    }

    /**
     * Besides previewing, this records the pick that confirm will store. The status bar takes the
     * color itself when m.b(this) is true, otherwise q.a(color).
     */
    final void applyColor(int color) {
        selectedColor = color;
        q.a(findViewById(R.id.navigationBar), color);
        q.a(findViewById(R.id.toolbar), color);
        if (m.b(this)) {
            q.a(findViewById(R.id.statusbar), color);
        } else {
            q.a(findViewById(R.id.statusbar), q.a(color));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_color", selectedColor);
    }
}
