package com.cytevia.music.activity;

import com.cytevia.greenmusic.R;
import com.cytevia.music.util.ThemeUtils;

/**
 * Tints the audio effect screen's top bar and tab indicator with the theme colour.
 */
public final class AudioEffectThemeCallback implements ThemeUtils.ThemeCallback {
    public final AudioEffect activity;

    public AudioEffectThemeCallback(AudioEffect activity) {
        this.activity = activity;
    }

    @Override
    public void onThemeColor(int color) {
        activity.findViewById(R.id.nav_top).setBackgroundColor(color);
        activity.tabStrip.setBackgroundColor(color);
    }
}
