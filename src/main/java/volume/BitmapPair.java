package volume;

import android.animation.ValueAnimator;

import app.playback.ValueListener;

import listeners.AnimatorUpdate;

/**
 * The playback service's volume fader. animator holds the running fade-in and fadeOutAnimator the
 * running fade-out; PlaybackBinder starts the fade-out itself.
 */
public final class BitmapPair {
    public Object animator;
    public Object fadeOutAnimator;

    /**
     * The arguments are the tags the service builds it with (11, false); nothing reads them.
     */
    public BitmapPair(int kind, boolean started) {
    }

    /**
     * Stops a running fade-out first, so its end cannot pause the song that is starting, then
     * raises the volume from 0 to 1 over 1000 ms, handing each step to target.
     */
    public final void fadeIn(ValueListener target) {
        ValueAnimator fadeOut = (ValueAnimator) fadeOutAnimator;
        if (fadeOut != null) {
            fadeOut.removeAllListeners();
            fadeOut.cancel();
            fadeOutAnimator = null;
        }
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.addUpdateListener(new AnimatorUpdate(3, target));
        animator = fadeIn;
        fadeIn.start();
    }
}
