/*
 * Lays out a CoordinatorLayout child through the parent's default layout, then moves it to the top
 * and left its helper has recorded. The helper is built from the child on the first layout pass
 * and kept for later passes.
 */
package app.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.datepicker.l_2;

import app.viewutil.ViewRefresher;

import view.ViewBehaviorBase;

public abstract class ViewOffsetBehavior extends ViewBehaviorBase {

    public l_2 viewHelper;

    public ViewOffsetBehavior() {}

    public void layoutChild(CoordinatorLayout coordinatorLayout, View view, int i) {
        coordinatorLayout.onLayoutChild(view, i);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);

        if (this.viewHelper == null) {
            this.viewHelper = new l_2(child);
        }

        // Remember the position from the layout pass before reapplying the offsets
        View laidOutView = this.viewHelper.a;
        this.viewHelper.b = laidOutView.getTop();
        this.viewHelper.c = laidOutView.getLeft();

        int i = 0;
        l_2 viewHelper = this.viewHelper;
        // The target is b plus 0, and b was just read from the same view, so the delta is zero:
        // top 40 with b 40 moves the view by 0; the left offset works the same way against c.
        int top = 0 - (viewHelper.a.getTop() - viewHelper.b);
        View v = viewHelper.a;
        ViewRefresher.offsetTopAndBottom(v, top);
        ViewRefresher.offsetLeftAndRight(v, i - (v.getLeft() - viewHelper.c));
        return true;
    }

    public ViewOffsetBehavior(int i) {
        super(0);
    }
}
