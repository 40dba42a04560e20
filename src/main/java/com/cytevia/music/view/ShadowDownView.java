/*
 * FrameLayout with no behavior of its own; the two-argument constructor used by XML inflation
 * passes a default style attribute of 0 to the three-argument one.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowDownView extends FrameLayout {

    public ShadowDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
