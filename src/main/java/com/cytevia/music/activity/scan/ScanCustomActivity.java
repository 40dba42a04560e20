/*
 * Builds a settings screen with two switches and two navigation rows. The switches are read from
 * the "setting" preferences file and hand their changes to SmallMusicListener and
 * AutoDeleteListener. One arrow drawable is sized once and shared by both rows. Clicks are routed
 * through this activity's onClick, which opens CustomFolderActivity or ScanCustomFolderActivity.
 */
package com.cytevia.music.activity.scan;

import listener.NavigationClickListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import app.listener.BaseThemeActivity;

import app.ui2.AppUtils;

import com.cytevia.music.R;
import com.cytevia.music.view.ColorSwitch;

import helper.AutoDeleteListener;
import helper.SmallMusicListener;

public class ScanCustomActivity extends BaseThemeActivity implements View.OnClickListener {
    public static final int STATE_DEFAULT = 0;
    
    public TextView customFolderLabel;
    public TextView scanCustomFolderLabel;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_custom);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.scan_custom));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(8, this));
        
        ColorSwitch smallSwitch = (ColorSwitch) findViewById(R.id.small_music_switch);
        SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
        // This only ever unchecks the switch, when scanSmallMusic is false or missing. When it is
        // true, the switch keeps the checked state the layout gives it.
        if (!pref.getBoolean("scanSmallMusic", false)) {
            smallSwitch.setChecked(false);
        }
        // The listener gets both this activity and the switch it watches.
        smallSwitch.setOnCheckedChangeListener(new SmallMusicListener(this, smallSwitch));
        ColorSwitch autoDeleteSwitch = (ColorSwitch) findViewById(R.id.auto_delete_switch);
        // Mode 0 is MODE_PRIVATE, so this reads the same file as above. The missing-key default is
        // true, so the switch starts on until a false value is stored.
        autoDeleteSwitch.setChecked(getSharedPreferences("setting", 0).getBoolean("auto_del_not_exists_record",
                true));
        autoDeleteSwitch.setOnCheckedChangeListener(new AutoDeleteListener(0, this));
        // 25 dp converted to pixels. setCompoundDrawables draws with the drawable's current
        // bounds, so without setBounds the arrow would not show.
        int size = AppUtils.dpToPx(this, 25);
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_setting_arrow_right);
        drawable.setBounds(0, 0, size, size);
        customFolderLabel = (TextView) findViewById(R.id.custom_folder_label);
        scanCustomFolderLabel = (TextView) findViewById(R.id.scan_custom_folder_label);
        // The same drawable instance is used for both labels, so its bounds apply to each.
        customFolderLabel.setCompoundDrawables(null, null, drawable, null);
        scanCustomFolderLabel.setCompoundDrawables(null, null, drawable, null);
        customFolderLabel.setOnClickListener(this);
        scanCustomFolderLabel.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.custom_folder_label:
                startActivity(new Intent(this, CustomFolderActivity.class));
                break;
            case R.id.scan_custom_folder_label:
                startActivity(new Intent(this, ScanCustomFolderActivity.class));
                break;
        }
    }
}
