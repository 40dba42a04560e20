/*
 * Check box that reapplies its theme tint through TintUtils.tintCheckBox after every setChecked
 * call, so each state change picks up the current theme color.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.cytevia.greenmusic.util.TintUtils;

/**
 * 主题色Tint的CheckBox
 */
public class ColorCheckBox extends AppCompatCheckBox {

    public ColorCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        TintUtils.tintCheckBox(getContext(), this);
    }
}
