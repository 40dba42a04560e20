/*
 * Drag callback for a SwipeDismissBehavior that moves a view only horizontally and fades it with
 * distance. On release it picks a target left, either the start or one width away, and hands it to
 * the behavior. activePointerId limits capture to one pointer at a time and is reset to -1 on
 * release. originalLeft, recorded on capture, is the reference for clamping, fading and the
 * dismiss decision.
 */
package app.swipe;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.compat.ExecuteTask;

import viewutil.ViewRefresher;

import drag.DragCallback;

public final class SwipeDismissDragCallback extends DragCallback {
    public final SwipeDismissBehavior behavior;
    /**
     * -1 means no pointer is captured.
     */
    public int activePointerId = -1;
    public int originalLeft;

    public SwipeDismissDragCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        int capturedPointerId = this.activePointerId;
        // A view is captured when no pointer holds it, or the same pointer asks again, and the
        // behavior's r check accepts the view.
        return (capturedPointerId == -1 || capturedPointerId == pointerId) && this.behavior.r(view);
    }

    @Override
    public final void onViewCaptured(View view, int activePointerId) {
        this.activePointerId = activePointerId;
        this.originalLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            SwipeDismissBehavior behavior = this.behavior;
            // The behavior's c flag is true only for the duration of the parent call.
            behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left) {
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
        boolean isRtl = ViewRefresher.getLayoutDirection(view) == 1;
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        int swipeDirection = swipeDismissBehavior.d;
        // The allowed range depends on the swipe direction and the layout direction
        int minLeft = swipeDirection != 0 ? swipeDirection != 1 ? this.originalLeft - view.getWidth() : isRtl ? this.originalLeft : this.originalLeft - view.getWidth() : isRtl ? this.originalLeft - view.getWidth() : this.originalLeft;
        int maxLeft = swipeDirection != 0 ? swipeDirection != 1 ? this.originalLeft + view.getWidth() : isRtl ? this.originalLeft + view.getWidth() : this.originalLeft : isRtl ? this.originalLeft : this.originalLeft + view.getWidth();
        // Clamping into [minLeft, maxLeft]: a drag to 150 in the 0..100 range stops at 100.
        return Math.min(Math.max(minLeft, left), maxLeft);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top) {
        // Returning the current top keeps the view from moving vertically.
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top) {
        // Full opacity up to alphaStart and none from alphaEnd. With width 200 and factors 0.1 and
        // 0.6, the bounds are 20 and 120, so distance 70 gives alpha 1 - 50/100 = 0.5. The middle
        // branch runs only when alphaStart < distance < alphaEnd, so its divisor is positive.
        float alphaStart = view.getWidth() * this.behavior.e;
        float alphaEnd = view.getWidth() * this.behavior.f;
        float distance = Math.abs(left - this.originalLeft);
        if (distance <= alphaStart) {
            view.setAlpha(1.0f);
        } else if (distance >= alphaEnd) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((distance - alphaStart) / (alphaEnd - alphaStart))), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View view, float xvel, float yvel) {
        int targetLeft;
        boolean dismiss;
        this.activePointerId = -1;
        int width = view.getWidth();
        if (xvel != 0.0f) {
            // A fling dismisses only in a direction the behavior allows
            boolean isRtl = ViewRefresher.getLayoutDirection(view) == 1;
            // Value 2 dismisses a fling either way. Values 0 and 1 each allow one direction,
            // mirrored in RTL. Any other value never dismisses by fling.
            int swipeDirection = this.behavior.d;
            if (swipeDirection == 2) {
                dismiss = true;
            } else if (swipeDirection == 0) {
                dismiss = isRtl ? xvel < 0.0f : xvel > 0.0f;
            } else if (swipeDirection == 1) {
                dismiss = isRtl ? xvel > 0.0f : xvel < 0.0f;
            } else {
                dismiss = false;
            }
        } else {
            // Without a fling the view is dismissed once dragged past half its width
            dismiss = Math.abs(view.getLeft() - this.originalLeft) >= Math.round(view.getWidth() * 0.5f);
        }
        if (dismiss) {
            // A dismissed view leaves one full width to the left for a leftward fling or a
            // leftward position, and to the right otherwise.
            targetLeft = (xvel < 0.0f || view.getLeft() < this.originalLeft) ? this.originalLeft - width : this.originalLeft + width;
        } else {
            targetLeft = this.originalLeft;
        }
        SwipeDismissBehavior swipeDismissBehavior2 = this.behavior;
        // The ExecuteTask carrying the dismiss decision is posted only when the behavior's a.o
        // call returns true for the target.
        if (swipeDismissBehavior2.a.o(targetLeft, view.getTop())) {
            ViewRefresher.postOnAnimation(view, new ExecuteTask(swipeDismissBehavior2, view, dismiss));
        }
    }
}
