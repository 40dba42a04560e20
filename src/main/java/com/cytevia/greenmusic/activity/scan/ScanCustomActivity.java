/*
 * Scan settings screen with a switch that writes the "scan small music" preference as soon as it
 * changes. Two rows with a right arrow open `CustomFolderActivity` and `ScanCustomFolderActivity`.
 * Clicks on both rows go through the single `onClick` switch on view id.
 */
package com.cytevia.greenmusic.activity.scan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.greenmusic.view.ColorSwitch;

public class ScanCustomActivity extends BaseActivity implements View.OnClickListener {
    public TextView mScanSelectFolder;
    public TextView mScanCustomFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492896);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131820854));
        toolbar.setNavigationOnClickListener(v -> finish());

        ColorSwitch cs = findViewById(R.id.scansmall_switch);
        // The switch is only forced off when the preference is false; otherwise it keeps the state
        // from the layout.
        if (!SettingPreferences.isScanSmallMusic(this)) {
            cs.setChecked(false);
        }
        cs.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The preference is written on every toggle, so there is no separate save step.
            SettingPreferences.setScanSmallMusic(this, isChecked);
            TintUtils.tintSwitch(cs);
        });

        // 25 dp is converted to pixels for the bounds below. `setCompoundDrawables` draws nothing
        // unless bounds are set. The same drawable instance is shared by both rows.
        int pictureSize = Utils.dip2px(this, 25);
        Drawable drawable = AppCompatResources.getDrawable(this, 2131230860);
        drawable.setBounds(0, 0, pictureSize, pictureSize);

        mScanSelectFolder = findViewById(R.id.scan_custom_select);
        mScanCustomFolder = findViewById(R.id.scan_customdir);

        //设置右边箭头
        mScanSelectFolder.setCompoundDrawables(null, null, drawable, null);
        mScanCustomFolder.setCompoundDrawables(null, null, drawable, null);

        mScanSelectFolder.setOnClickListener(this);
        mScanCustomFolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two rows are ignored.
        switch (v.getId()) {
            case R.id.scan_custom_select:
                startActivity(new Intent(this, CustomFolderActivity.class));
                break;
            case R.id.scan_customdir:
                startActivity(new Intent(this, ScanCustomFolderActivity.class));
                break;
        }
    }
}
