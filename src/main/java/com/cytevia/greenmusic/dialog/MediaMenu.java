/*
 * Shows a small volume popup whose slider mirrors and sets the media stream volume through
 * VolumeManager. The constructor positions the window first, then inflates the layout, then binds
 * the slider, which init looks up in that layout. Slider moves write the volume, and volume key
 * releases read it back so changes made by the hardware keys show on the slider.
 */
package com.cytevia.greenmusic.dialog;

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
import com.cytevia.greenmusic.service.VolumeManager;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Utils;

public class MediaMenu extends Dialog {

    public VolumeManager mVolumeManager;
    public AppCompatSeekBar mSeekBar;

    public MediaMenu(Context context) {
        super(context, R.style.MenuDialog);
        initWindows();
        setContentView(R.layout.layout_volume);
        init();
    }

    public final void initWindows() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Places the window 55 dp below the top edge, converted to pixels for the device density,
        // and centers it horizontally.
        params.y = Utils.dip2px(getContext(), 55);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
    }

    public final void init() {
        mVolumeManager = new VolumeManager(getContext());
        mSeekBar = findViewById(R.id.seekBar);
        // The maximum is set before the progress so the current volume falls inside the slider's
        // 0..max range.
        mSeekBar.setMax(mVolumeManager.getMediaMaxVolume());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for setProgress calls made in code, such as the initial sync and
                // onKeyUp, which write the same volume back.
                mVolumeManager.setMediaVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVolumeManager.setMediaVolume(seekBar.getProgress());
            }
        });

        mSeekBar.setProgress(mVolumeManager.getMediaVolume());
        tintSeekBar();
    }

    public void tintSeekBar() {
        // getThumb is available only from API 16, so older devices tint just the progress track.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSeekBar.getThumb().setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        }
        mSeekBar.getProgressDrawable().setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys change the volume outside the slider when they go down, so it is resynced
        // when the key comes up, before the default key handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mSeekBar.setProgress(mVolumeManager.getMediaVolume());
        }
        return super.onKeyUp(keyCode, event);
    }
}
