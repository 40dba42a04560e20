/*
 * Image view that returns false from requestRectangleOnScreen without calling super, so it never
 * asks its parents to scroll it into view.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PopupAnchorImageView extends AppCompatImageView {
    public PopupAnchorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return false;
    }
}
