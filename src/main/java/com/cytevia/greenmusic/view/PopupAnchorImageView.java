/*
 * Ignores requests to scroll a rectangle of this image onto the screen; it returns false without
 * calling super, so ancestors are not asked to scroll.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PopupAnchorImageView extends AppCompatImageView {
    public PopupAnchorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rect, boolean immediate) {
        return false;
    }
}
