/*
 * Builds a themed dialog with a slider for choosing an integer setting between minValue and
 * maxValue. The slider runs from 0 to maxValue, so every change goes through onProgressChanged,
 * which clamps the value, shows it in the label and passes it to the listener. show tints the
 * buttons once the dialog exists.
 */
package com.cytevia.greenmusic.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.TintUtils;

public class ProgressSettingDialog extends MaterialAlertDialogBuilder {

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }

    public final int minValue;
    public final int maxValue;

    public TextView mCurProgress;
    public AppCompatSeekBar mSeekBar;

    public OnProgressChangeListener mOnProgressChangeListener;

    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
        mOnProgressChangeListener = onProgressChangeListener;
    }

    @Override
    public AlertDialog show() {
        // Tinting runs after super.show, once the AlertDialog has been created.
        AlertDialog dialog = super.show();
        TintUtils.tintAlertDialogBtnTextColor(dialog);
        return dialog;
    }

    public ProgressSettingDialog(Context context, int minValue, int maxValue) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_progress_setting, null);
        setView(view);
        this.minValue = minValue;
        this.maxValue = maxValue;
        init(view);
    }

    public final void init(View view) {
        mCurProgress = view.findViewById(R.id.cur_progress);
        mSeekBar = view.findViewById(R.id.seekbar);
        // Only the maximum is set, so the slider still starts at 0, which is why values below
        // minValue must be clamped.
        mSeekBar.setMax(maxValue);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Reads getProgress rather than the passed value, and both carry the same
                // position.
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
        tintView();
    }

    public void setProgress(int progress) {
        // A listener must be set before this call for the label and the listener to receive the
        // value.
        mSeekBar.setProgress(progress);
    }

    public final void onProgressChanged(int progress) {
        if (mOnProgressChangeListener != null) {
            // Clamps into [minValue, maxValue]: with min 5 and max 100, a slider value of 2
            // becomes 5 and 40 stays 40.
            progress = progress < minValue ? minValue : (progress > maxValue) ? maxValue : progress;
            mCurProgress.setText(String.valueOf(progress));
            mOnProgressChangeListener.onProgressChanged(progress);
        }
    }

    public void tintView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSeekBar.getThumb().setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        }
        mSeekBar.getProgressDrawable().setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        // The number label uses the secondary color while the slider uses the theme color.
        mCurProgress.setTextColor(SettingPreferences.getSecondaryColor(getContext()));
    }

}
