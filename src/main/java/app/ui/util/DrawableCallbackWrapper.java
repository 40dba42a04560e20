/*
 * Relays a drawable's invalidate and schedule requests either onto one wrapped Drawable or onto a
 * replaceable callback held in target; mode is fixed at construction, while target stays a public,
 * reassignable field.
 */
package app.ui.util;


import android.graphics.drawable.Drawable;

/**
 * Forwards drawable callbacks: mode 1 to the Drawable's own self methods, mode 0 to target
 * as a Drawable.Callback.
 */
public final class DrawableCallbackWrapper implements Drawable.Callback {
    /**
     * Holds a Drawable in mode 1, and a Drawable.Callback or null in mode 0; the no-argument
     * constructor leaves it null until a caller assigns it.
     */
    public Object target;
    public final int mode;

    public DrawableCallbackWrapper(Drawable animatedDrawable) {
        this.mode = 1;
        this.target = animatedDrawable;
    }

    public DrawableCallbackWrapper() {
        this.mode = 0;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        switch (this.mode) {
            case 0:
                // Mode 0 drops invalidations instead of passing them to target.
                break;
            default:
                ((Drawable) this.target).invalidateSelf();
        }
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        switch (this.mode) {
            case 0:
            	Drawable.Callback dT = (Drawable.Callback) this.target;
            	// Schedule requests arriving before target is assigned are ignored.
            	if (dT != null) {
            		dT.scheduleDrawable(drawable, runnable, l);
            	}
                return;
            // The drawable argument is ignored here; the wrapped Drawable schedules through its
            // own callback.
            default:
                ((Drawable) this.target).scheduleSelf(runnable, l);
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        switch (this.mode) {
            case 0:
                Drawable.Callback dM = (Drawable.Callback) this.target;
                if (dM != null) {
                    dM.unscheduleDrawable(drawable, runnable);
                }
                return;
            default:
                ((Drawable) this.target).unscheduleSelf(runnable);
        }
    }

    private void onDrawableChanged(Drawable s) {
    }
}
