/*
 * Text view that, after each text change on non-MIUI systems, sets the selection highlight to the
 * theme color and tints both text-selection handles through TintUtils.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Utils;

public class ColorTextView extends AppCompatTextView {
    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (!Utils.isMIUI()) {
            // The work is posted to the view's message queue, so it runs after the current setText
            // call has returned.
            post(() -> {
                setHighlightColor(TintUtils.getThemeColor(getContext()));
                TintUtils.tintSelectHandle(this, "mSelectHandleLeft", "mTextSelectHandleLeftRes");
                TintUtils.tintSelectHandle(this, "mSelectHandleRight", "mTextSelectHandleRightRes");
            });
        }
    }
}
