/*
 * A ListView whose fading edge appears only at the top: the top strength is fixed at full and the
 * bottom at zero, so scroll position no longer scales either edge.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 去掉底部边缘渐变效果的{@link ListView}
 */
public class TopFadingListView extends ListView {

    public TopFadingListView(Context context) {
        this(context, null);
    }

    public TopFadingListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopFadingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public float getTopFadingEdgeStrength() {
        // A fixed 1.0 keeps the top fade at full strength even when the first item is already in
        // view.
        return 1.0f;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        return 0f;
    }
}
