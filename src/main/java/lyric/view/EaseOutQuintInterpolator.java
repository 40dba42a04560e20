/*
 * Maps animation progress through an ease-out quintic curve: input 0.5 gives (-0.5)^5 + 1 =
 * 0.96875, so the value rises fast and levels off at 1.
 */
package lyric.view;

import android.view.animation.Interpolator;

import com.cytevia.music.view.SlidingUpLayout;

/**
 * 缓出插值：(t - 1)^5 + 1
 */
public final class EaseOutQuintInterpolator implements Interpolator {


    @Override
    public final float getInterpolation(float input) {
        EaseOutQuintInterpolator shared = SlidingUpLayout.scrollInterpolator;
        return (float) Math.pow(input - 1.0f, 5.0d) + 1.0f;
    }
}
