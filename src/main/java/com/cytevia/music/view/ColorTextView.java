/*
 * A text view that, after each setText, posts a TaskRunnable with code 28 unless AppUtils.isMIUI()
 * reports true, so the runnable runs after the new text is applied rather than inside setText.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.compat.TaskRunnable;

import app.ui2.AppUtils;

public class ColorTextView extends AppCompatTextView {
    /**
     * Always 0, assigned once in the static initializer.
     */
    public static final int defaultIndex;

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (!AppUtils.isMIUI()) {
            post(new TaskRunnable(28, this));
        }
    }

    static {
        defaultIndex = 0;
    }
}
