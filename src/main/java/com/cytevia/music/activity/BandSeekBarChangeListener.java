package com.cytevia.music.activity;

import android.widget.SeekBar;

/**
 * One band's seek bar on the custom equalizer: progress 0 to 3000 sets the band level -1500 to
 * 1500 millibels. VerticalSeekBar reports touches as programmatic changes, so every change applies.
 */
public final class BandSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final CustomEffect activity;
    public final short band;

    public BandSeekBarChangeListener(CustomEffect activity, short band) {
        this.activity = activity;
        this.band = band;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.equalizer.setBandLevel(band, (short) (progress - 1500));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
