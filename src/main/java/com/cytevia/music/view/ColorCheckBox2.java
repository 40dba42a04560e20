/*
 * A checkbox whose button tint is rebuilt on every setChecked call, so the checked state takes the
 * current ThemeTint theme color and every other state is dark gray.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import app.ui2.ThemeTint;

public class ColorCheckBox2 extends AppCompatCheckBox {
    public ColorCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean z) {
        super.setChecked(z);
        // The empty state set matches any state, so it has to stay last; ColorStateList uses the
        // first entry that matches.
        CompoundButtonCompat.setButtonTintList(this, new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{ThemeTint.themeColor(getContext()), Color.DKGRAY}));
    }
}
