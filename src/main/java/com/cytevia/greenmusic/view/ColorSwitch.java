/*
 * Switch that tints itself again through TintUtils each time its checked state is set, so the tint
 * follows every state change.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.cytevia.greenmusic.util.TintUtils;

public class ColorSwitch extends SwitchCompat {
    public ColorSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        TintUtils.tintSwitch(this);
    }
}
