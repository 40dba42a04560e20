/*
 * Offers a themed seek bar dialog for choosing a whole number between a minimum and a maximum,
 * echoing the value in a label and reporting it to a listener. Both a progress change and the end
 * of a drag pass the bar's value through onProgressChanged, which clamps it into range before it
 * is displayed and sent to the callback. The label only updates while a listener is set, so the
 * listener should be attached before setProgress.
 */
package com.cytevia.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cytevia.greenmusic.R;
import com.cytevia.music.util.TintUtils;

public class ProgressSettingDialog extends Dialog {

    public final int minValue;
    public final int maxValue;

    public TextView mCurProgress;
    public AppCompatSeekBar mSeekBar;

    public OnProgressChangeListener mOnProgressChangeListener;

    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
        mOnProgressChangeListener = onProgressChangeListener;
    }

    public ProgressSettingDialog(Context context, int min, int max) {
        super(context, R.style.ProgressSettingStyle);
        setContentView(R.layout.dialog_progress_setting);

        this.minValue = min;
        this.maxValue = max;

        init();
    }

    public final void init() {
        // 当前进度值
        mCurProgress = findViewById(R.id.progressValue);
        mSeekBar = findViewById(R.id.seekbar);
        // The bar itself runs from 0 to maxValue; values below minValue are raised in
        // onProgressChanged.
        mSeekBar.setMax(maxValue);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ProgressSettingDialog.this.onProgressChanged(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ProgressSettingDialog.this.onProgressChanged(seekBar.getProgress());
            }
        });
        tintSeekBar();
    }

    public void setProgress(int progress) {
        // This also reaches the listener when the value actually changes, because the bar reports
        // programmatic changes as well as drags.
        mSeekBar.setProgress(progress);
    }

    public final void onProgressChanged(int progress) {
        if (mOnProgressChangeListener != null) {
            // For example, with min 5 and max 20, a bar at 2 shows and reports 5, while a bar at
            // 12 stays at 12.
            if (progress < minValue) {
                progress = minValue;
            } else if (progress > maxValue) {
                progress = maxValue;
            }
            mCurProgress.setText(String.valueOf(progress));
            mOnProgressChangeListener.onProgressChanged(progress);
        }
    }

    public void tintSeekBar() {
        // 主题色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getThumb only exists from API 16, so older devices tint only the track.
            mSeekBar.getThumb().setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        }
        mSeekBar.getProgressDrawable().setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }
}
