/*
 * Produces one-second volume ramps, either up from 0 to 1 or down from 1 to 0, and hands each step
 * to a listener that applies it. Each start method keeps its animator in a field so the matching
 * stop method can cancel it. A stop removes the listeners first, so a cancelled fade never reports
 * its end.
 */
package com.cytevia.greenmusic.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Description:     音量渐变类
 */
public class VolumeFade {
    public ValueAnimator volumeFadeInAnimator;
    public ValueAnimator volumeFadeOutAnimator;

    public void startVolumeFadeIn(final FadeListener listener) {
        // The value rises from 0 to 1 over 1000 ms. The listener gets the fractions in between,
        // about 0.5 halfway with the default easing.
        volumeFadeInAnimator = ValueAnimator.ofFloat(0, 1);
        volumeFadeInAnimator.setDuration(1000);
        volumeFadeInAnimator.addUpdateListener((animation) -> {
            float value = (float) animation.getAnimatedValue();
            if (listener != null) {
                listener.onFadeUpdate(value);
            }
        });
        // onFadeEnd is reached only when the fade runs to the end, because stopping strips this
        // listener before cancelling.
        volumeFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onFadeEnd();
                }
            }
        });
        volumeFadeInAnimator.start();
    }

    public void startVolumeFadeOut(final FadeListener listener) {
        volumeFadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        volumeFadeOutAnimator.setDuration(1000);
        volumeFadeOutAnimator.addUpdateListener((animation) -> {
            float value = (float) animation.getAnimatedValue();
            if (listener != null) {
                listener.onFadeUpdate(value);
            }
        });
        volumeFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onFadeEnd();
                }
            }
        });
        volumeFadeOutAnimator.start();
    }

    public void stopVolumeFadeIn() {
        if (volumeFadeInAnimator != null) {
            // Listeners go before cancel; otherwise cancel would trigger onAnimationEnd and report
            // the fade as finished.
            volumeFadeInAnimator.removeAllListeners();
            volumeFadeInAnimator.cancel();
            volumeFadeInAnimator = null;
        }
    }

    public void stopVolumeFadeOut() {
        if (volumeFadeOutAnimator != null) {
            volumeFadeOutAnimator.removeAllListeners();
            volumeFadeOutAnimator.cancel();
            volumeFadeOutAnimator = null;
        }
    }

    public interface FadeListener {
        void onFadeUpdate(float volume);

        void onFadeEnd();
    }
}
