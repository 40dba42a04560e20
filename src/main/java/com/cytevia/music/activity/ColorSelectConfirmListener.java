package com.cytevia.music.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.TintUtils;

/**
 * The colour screen's confirm button: saves the previewed top-bar colour as the theme colour,
 * tells the open screens, and closes.
 */
public final class ColorSelectConfirmListener implements View.OnClickListener {
    public final ColorSelectActivity activity;

    public ColorSelectConfirmListener(ColorSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int color = ((ColorDrawable) activity.navTop.getBackground()).getColor();
        TintUtils.resetColor();
        SettingPreferences.setThemeColor(activity, color);
        activity.sendBroadcast(new Intent("com.cytevia.greenmusic.THEME_CHANGE"));
        activity.finish();
    }
}
