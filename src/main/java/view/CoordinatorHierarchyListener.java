/*
 * Forwards child add and remove events of a CoordinatorLayout to the listener held in layout.q,
 * when one is set.
 */
package view;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class CoordinatorHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final CoordinatorLayout layout;

    public CoordinatorHierarchyListener(CoordinatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        if (layout.q != null) {
            layout.q.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        // Removal first calls layout.p(2), before the forwarded listener is told.
        layout.p(2);
        if (layout.q != null) {
            layout.q.onChildViewRemoved(parent, child);
        }
    }
}
