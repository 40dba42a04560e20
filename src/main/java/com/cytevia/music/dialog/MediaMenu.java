/*
 * Shows a small volume dialog near the top of the screen whose seek bar drives the media stream
 * volume through VolumeManager. The constructor places the window, inflates the layout and then
 * wires the bar, so the bar starts at the current volume. While the dialog is open, moving the bar
 * writes the volume back, and releasing a hardware volume key moves the bar to match the stream.
 */
package com.cytevia.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cytevia.greenmusic.R;
import com.cytevia.music.service.VolumeManager;
import com.cytevia.music.util.TintUtils;
import com.cytevia.music.util.Utils;

public class MediaMenu extends Dialog {

    public VolumeManager mVolumeManager;
    public AppCompatSeekBar mSeekBar;

    public MediaMenu(Context context) {
        super(context, R.style.ProgressSettingStyle);

        initWindows();
        setContentView(R.layout.dialog_music_menu);
        init();
    }

    public final void initWindows() {
        WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
        // Offsets the window 55dp below the top edge, converted to pixels for this screen's
        // density.
        attr.y = Utils.dip2px(getContext(), 55);
        attr.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        getWindow().setAttributes(attr);
    }

    public final void init() {
        mVolumeManager = new VolumeManager(getContext());
        mSeekBar = findViewById(R.id.volume_seekbar);
        // The bar runs from 0 to the stream's maximum index, so each progress step maps one to one
        // to a volume step.
        mSeekBar.setMax(mVolumeManager.getMediaMaxVolume());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar calls this for drags and also for programmatic setProgress calls that
                // change the value, so the volume follows every change, including the initial sync
                // in init.
                mVolumeManager.setMediaVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the final position once more when the drag ends.
                mVolumeManager.setMediaVolume(seekBar.getProgress());
            }
        });
        mSeekBar.setProgress(mVolumeManager.getMediaVolume());
        tintSeekBar();
    }

    public void tintSeekBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getThumb only exists from API 16, so older devices keep an untinted thumb while the
            // track below is still tinted.
            mSeekBar.getThumb().setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        }
        mSeekBar.getProgressDrawable().setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The window changes the volume when a hardware volume key goes down, so the bar resyncs
        // to the stream volume when it comes up, and the key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mSeekBar.setProgress(mVolumeManager.getMediaVolume());
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
}
