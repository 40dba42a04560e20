/*
 * Check box like ColorCheckBox, except that each setChecked call re-tints through
 * TintUtils.tintCheckBox2 instead of tintCheckBox.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.cytevia.greenmusic.util.TintUtils;

/**
 * 主题色Tint的CheckBox
 */
public class ColorCheckBox2 extends AppCompatCheckBox {

    public ColorCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        TintUtils.tintCheckBox2(getContext(), this);
    }
}
