/*
 * Static pass-throughs to androidx ViewCompat: each method hands its arguments straight on and
 * keeps no state.
 */
package compat;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

/**
 * View helpers of the main build, on androidx ViewCompat.
 */
public final class ViewRefresher {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ViewRefresher() {
    }

    public static void postInvalidateOnAnimation(View view) {
        ViewCompat.postInvalidateOnAnimation(view);
    }

    public static void setOnApplyWindowInsets(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }
}
