/*
 * A SwitchCompat that calls ThemeTint.tintSwitch on itself after each setChecked, so the tint
 * follows the current state.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.ui2.ThemeTint;

public class ColorSwitch extends SwitchCompat {
    public ColorSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean z) {
        super.setChecked(z);
        ThemeTint.tintSwitch(this);
    }
}
