package listeners;

import android.animation.ValueAnimator;

import app.playback.ValueListener;

/**
 * Animator update listener keyed by kind. Kind 3 hands each animated float to a ValueListener
 * (the volume fades).
 */
public final class AnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimatorUpdate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 3:
                ((ValueListener) target).onValueChanged((Float) animation.getAnimatedValue());
                break;
        }
    }
}
