package com.cytevia.music.activity;

import androidx.core.graphics.ColorUtils;

import com.cytevia.greenmusic.view.ColorPicker;

/**
 * A colour picked on the wheel: previews it in the top bar, with the alpha the seek bar holds.
 */
public final class ColorSelectColorChangedListener implements ColorPicker.OnColorChangedListener {
    public final ColorSelectActivity activity;

    public ColorSelectColorChangedListener(ColorSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanged(int color) {
        activity.navTop.setBackgroundColor(ColorUtils.setAlphaComponent(color, activity.alphaSeekBar.getProgress()));
    }
}
