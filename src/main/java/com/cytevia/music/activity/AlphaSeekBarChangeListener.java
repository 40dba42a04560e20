/*
 * Sets the alpha of the colour previewed in the top bar to the seek bar's progress, keeping the
 * red, green and blue parts.
 */
package com.cytevia.music.activity;

import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;

/**
 * The alpha seek bar (0 to 255): applies the new alpha to the colour previewed in the top bar.
 */
public final class AlphaSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final ColorSelectActivity activity;

    public AlphaSeekBarChangeListener(ColorSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the preview colour back from the top bar's background, so that background must be
        // a ColorDrawable; setBackgroundColor gives it one.
        int color = ((ColorDrawable) activity.navTop.getBackground()).getColor();
        // Only the alpha byte changes: progress 128 on 0xFF336699 gives 0x80336699.
        activity.navTop.setBackgroundColor(ColorUtils.setAlphaComponent(color, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
