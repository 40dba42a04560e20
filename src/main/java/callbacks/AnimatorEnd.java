package callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import tasks.FadeCallback;

/**
 * Animator end listener keyed by kind. Kind 5 ends a volume fade through its FadeCallback.
 */
public final class AnimatorEnd extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimatorEnd(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 5:
                ((FadeCallback) target).onFadeEnd();
                break;
        }
    }
}
