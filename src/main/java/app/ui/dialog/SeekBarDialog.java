/*
 * A seek-bar dialog builder that subclasses extend by overriding getLayoutId and bindViews. The
 * constructor inflates the layout and binds it. The bar's listener then reports changes, and
 * setValue clamps each one to the range, updates the label and notifies the ValueCallback. Buttons
 * are tinted when the dialog is created.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.alert.AppDialog;
import app.alert.DialogParams;
import app.dialog.DialogBuilder;
import app.listener.VolumeSeekListener;
import app.ui2.AppUtils;
import app.ui2.ThemeTint;

public class SeekBarDialog extends DialogBuilder {
    public final boolean decimal;
    public final int maxValue;
    public final int minValue;
    public ValueCallback listener;
    public int value;
    public AppCompatSeekBar seekBar;
    public TextView valueLabel;

    /**
     * The fields are assigned before getLayoutId and bindViews run, because those overridable
     * methods read value and decimal.
     */
    public SeekBarDialog(Context context, int minValue, int maxValue, int value, boolean decimal) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
        this.decimal = decimal;
        View inflate = LayoutInflater.from(context).inflate(getLayoutId(), null);
        ((DialogParams) this.params).view = inflate;
        bindViews(inflate);
    }

    @Override
    public final AppDialog create() {
        AppDialog dialog = super.create();
        ThemeTint.tintDialogButtons(dialog);
        return dialog;
    }

    public int getLayoutId() {
        return 2131492928;
    }

    public void bindViews(View view) {
        this.valueLabel = view.findViewById(2131296811);
        // In decimal mode the label shows value / 100, so 125 reads "1.25".
        this.valueLabel.setText(this.decimal ? String.valueOf(this.value / 100.0f) : String.valueOf(this.value));
        this.seekBar = (AppCompatSeekBar) view.findViewById(2131296863);
        // The bar runs from 0 to maxValue with no lower bound, and setValue applies the minimum.
        // With a range of 50 to 200, dragging to 30 is stored as 50.
        this.seekBar.setMax(this.maxValue);
        this.seekBar.setProgress(this.value);
        this.seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(2, this));
        if (Build.VERSION.SDK_INT >= 16) {
            this.seekBar.getThumb().setColorFilter(ThemeTint.themeColor(((DialogParams) this.params).context), PorterDuff.Mode.SRC_IN);
        }
        this.seekBar.getProgressDrawable().setColorFilter(ThemeTint.themeColor(((DialogParams) this.params).context), PorterDuff.Mode.SRC_IN);
        this.valueLabel.setTextColor(AppUtils.textColor(((DialogParams) this.params).context));
    }

    /**
     * Without a listener the value is not stored and the label keeps its old text.
     */
    public void setValue(int newValue) {
        if (this.listener == null) {
            return;
        }
        if (newValue < this.minValue) {
            newValue = this.minValue;
        } else if (newValue > this.maxValue) {
            newValue = this.maxValue;
        }
        this.value = newValue;
        this.valueLabel.setText(this.decimal ? String.valueOf(this.value / 100.0f) : String.valueOf(this.value));
        // The listener gets the clamped value, not the raw input.
        this.listener.onValueChanged(this.value);
    }
}
